/*
 * Holds one monitor's pixel size, its offered resolutions and its index.
 */
package com.bradazo.remotedesktop.configs.screenConfig

import android.util.Size

class ActiveMonitor (
    val size: Size,
    val resolutions: ArrayList<Resolutions>,
    val index: Int
)
