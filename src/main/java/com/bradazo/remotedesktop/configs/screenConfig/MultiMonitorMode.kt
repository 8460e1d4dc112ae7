/*
 * Maps integer codes to multi-monitor modes; getMode returns null for unknown codes.
 */
package com.bradazo.remotedesktop.configs.screenConfig

enum class MultiMonitorMode(val mode: Int) {
    NONE(0),
    JOIN(1),
    WINDOWS(2);

    companion object {
        private val map = entries.associateBy(MultiMonitorMode::mode)
        fun getMode(mode: Int) = map[mode]
    }
}
