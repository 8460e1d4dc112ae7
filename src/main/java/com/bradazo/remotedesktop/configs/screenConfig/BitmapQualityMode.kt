/*
 * Maps single-byte codes to bitmap color-depth modes, falling back to 16-bit color.
 */
package com.bradazo.remotedesktop.configs.screenConfig

enum class BitmapQualityMode(val mode: Byte) {
    Multicolor24Bit(0),
    Multicolor16Bit(1),
    Multicolor8Bit(2),
    Multicolor4Bit(3),
    Grayscale24To8Bit(4),
    Grayscale16To8Bit(5),
    BlackAndWhite1Bit(6);

    companion object {
        private val map = entries.associateBy(BitmapQualityMode::mode)
        fun getMode(mode: Byte) = map[mode] ?: Multicolor16Bit
        /**
         * Matches by enum name; an unknown name yields 1, the code of Multicolor16Bit.
         */
        fun getMode(name: String): Byte {
            return map.entries.find { it.value.toString() == name }?.key ?: 1
        }
    }
}
