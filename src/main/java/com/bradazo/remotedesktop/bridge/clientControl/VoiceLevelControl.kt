/*
 * Tracks whether voice input and output are enabled and forwards each change to native code. The
 * flags start from the core service's mute settings, then follow the last value passed to
 * enabledInput or enabledOutput, set only after the native call returns.
 */
package com.bradazo.remotedesktop.bridge.clientControl

import android.util.Log

import app.core.CoreServiceSingleton

class VoiceLevelControl {

    var inputEnabled: Boolean = false
        private set
    var outputEnabled: Boolean = false
        private set

    fun initialize(sessionId: Int) {
        Log.d("EventHandlerVoice", "init() sessionId = $sessionId")
        init(sessionId)
    }

    fun enabledInput(enabled: Boolean) {
        Log.d("Voice", "VoiceLevelControl enabledInput($enabled)")
        enabledInputNative(enabled)
        inputEnabled = enabled
    }

    fun enabledOutput(enabled: Boolean) {
        enabledOutputNative(enabled)
        outputEnabled = enabled
    }

    /**
     * Each flag is the inverse of its stored mute setting, so a muted mic starts with input
     * disabled; no native call is made here.
     */
    init {
        Log.d("EventHandlerVoice", "VoiceLevelControl init()")
        inputEnabled = !CoreServiceSingleton.instance.isMuteMic
        outputEnabled = !CoreServiceSingleton.instance.isMuteSpeaker
    }

    private external fun init(sessionId: Int)
    private external fun enabledInputNative(enabled: Boolean)
    private external fun enabledOutputNative(enabled: Boolean)

    external fun reset()
}
