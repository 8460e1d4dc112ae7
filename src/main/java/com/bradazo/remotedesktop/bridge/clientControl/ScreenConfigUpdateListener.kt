/*
 * Gives ClientEventHandler its connection parameters, a reset on disconnect, and each new screen
 * configuration before presenters receive it.
 */
package com.bradazo.remotedesktop.bridge.clientControl

import com.bradazo.remotedesktop.configs.ConnectionParameters
import com.bradazo.remotedesktop.configs.screenConfig.ScreenConfig
import org.json.JSONException

interface ScreenConfigUpdateListener {
    val connParameters:ConnectionParameters?
    fun resetConnectionParameters()
    @Throws(JSONException::class)
    fun screenConfigUpdated(screenConfig:ScreenConfig)
}
