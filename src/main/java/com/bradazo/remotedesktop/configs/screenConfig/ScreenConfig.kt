/*
 * Bundles the screen settings, decoding the raw quality and multi-monitor codes into enums when it
 * is constructed.
 */
package com.bradazo.remotedesktop.configs.screenConfig

class ScreenConfig (
    val monitorsCount: Int,
    val primaryMonitorIndex: Int,
    val activeMonitorIndex: Int,
    multiMonitorModeValue: Int,
    val activeMonitors: ArrayList<ActiveMonitor>,
    bitmapQualityModeValue: Byte,
    val drawCursor: Boolean,
    val disableAero: Boolean,
    val disableDesktopWallpaper: Boolean,
    val defaultMonitorResolutions: ArrayList<Resolutions>? = null
) {
    val bitmapQualityMode: BitmapQualityMode = BitmapQualityMode.getMode(bitmapQualityModeValue)
    /**
     * An unknown code becomes NONE here, while an unknown quality byte becomes Multicolor16Bit
     * inside getMode.
     */
    val multiMonitorMode: MultiMonitorMode = MultiMonitorMode.getMode(multiMonitorModeValue) ?: MultiMonitorMode.NONE
}
