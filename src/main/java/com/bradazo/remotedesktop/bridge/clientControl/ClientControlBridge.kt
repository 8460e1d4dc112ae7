/*
 * Fronts the remote-desktop client session for the app. Connection, chat and unattended-access
 * calls pass straight through to a ClientEventHandler, which also owns the screen configuration
 * that the resolution and monitor properties read back. When a new ScreenConfig arrives through
 * the listener callback, its multi-monitor mode is mapped to a monitor index. That index's setter
 * forwards the choice to native code and toggles monitorChanged. Connection parameters are held
 * here from registrate until resetConnectionParameters, which also clears the remembered default
 * resolution.
 */
package com.bradazo.remotedesktop.bridge.clientControl

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.CoreServiceSingleton as Singleton
import com.bradazo.remotedesktop.configs.ConnectionParameters
import com.bradazo.remotedesktop.configs.State
import com.bradazo.remotedesktop.configs.SystemInfo
import com.bradazo.remotedesktop.configs.screenConfig.MultiMonitorMode
import com.bradazo.remotedesktop.configs.screenConfig.ScreenConfig
import kotlinx.coroutines.delay
import org.json.JSONObject

class ClientControlBridge : ScreenConfigUpdateListener {
    private var connectionParameters: ConnectionParameters? = null
    /**
     * Receives this bridge at construction; the screen config, the modern-layout flag and the
     * connection state are all read from it.
     */
    private val clientEventHandler = ClientEventHandler(this)
    private val chatControlBridge = ChatControlBridge()
    val voiceControl = VoiceLevelControl()
    /**
     * Resolution taken from the first screen config after construction or reset, e.g. "1920x1080";
     * blank until then.
     */
    var defaultResolution = ""
        private set

    /**
     * Set true when a screen config arrives, and posted false when the active monitor index
     * actually changes.
     */
    private val _monitorChanged = MutableLiveData<Boolean>()
    val monitorChanged: LiveData<Boolean> = _monitorChanged

    enum class ConnectionMode {
        MEETING,
        REMOTE_CONTROL,
    }

    private var isProVersion = true

    override val connParameters: ConnectionParameters?
        get() = connectionParameters

    val currentResolution: String
        get() {
            // Returns blank when no screen config JSON is held. A Size of "1920, 1080" becomes
            // "1920x1080"; the modern layout takes it from the first ActiveMonitors entry, the
            // legacy one from the top-level Size.
            return with(screenConfigJSON ?: return "") {
                if (isModernScreenConfig) {
                    (this.getJSONArray("ActiveMonitors").get(0) as JSONObject)
                        .getString("Size")
                        .replace(", ", "x")
                } else {
                    this.getString("Size").replace(", ", "x")
                }
            }
        }

    /**
     * In the modern layout the stored field is the source. In the legacy layout the handler's
     * ScreenConfig supplies it, falling back to 0 when none is held. The values -1 and -2 select
     * the combined multi-monitor modes.
     */
    var activeMonitorIndex: Int = 0
        get() =
            if (isModernScreenConfig) {
                field
            } else {
                screenConfig?.activeMonitorIndex ?: 0
            }
        set(value) {
            // Compares against the getter, so assigning an unchanged index sends nothing to native
            // code.
            if (activeMonitorIndex == value) return
            // If posting throws, the value is set directly, which LiveData permits only on the
            // main thread.
            try {
                _monitorChanged.postValue(false)
            } catch (e: Exception) {
                _monitorChanged.value = false
            }
            field = value
            // These checks go through the getter, so in the legacy layout they test the
            // ScreenConfig index rather than value. Each branch passes value itself, along with
            // the serialized config, to changeActiveMonitor.
            if (isModernScreenConfig && activeMonitorIndex == -1) {
                changeActiveMonitor(screenConfigJSON.toString(), isModernScreenConfig, value)
            } else if (isModernScreenConfig && activeMonitorIndex == -2) {
                changeActiveMonitor(screenConfigJSON.toString(), isModernScreenConfig, value)
            } else if (activeMonitorIndex >= 0) {
                changeActiveMonitor(screenConfigJSON.toString(), isModernScreenConfig, value)
            }
            Log.d("ActiveMonitor", "monitor index = $field")
        }

    val screenConfig: ScreenConfig?
        get() = clientEventHandler.screenConfig

    val screenConfigJSON: JSONObject?
        get() = clientEventHandler.screenConfigJSON

    val isModernScreenConfig: Boolean
        get() = clientEventHandler.isModernScreenConfig

    val remoteControlEnabled: Boolean
        get() = clientEventHandler.remoteControlEnabled

    val onSessionVideoRecord: Boolean
        get() = clientEventHandler.onSessionVideoRecord

    override fun screenConfigUpdated(screenConfig: ScreenConfig) {
        // Set before the index is assigned, so when the index changes, observers see true at once
        // and then the setter's posted false.
        _monitorChanged.value = true
        // -1 and -2 stand for the WINDOWS and JOIN multi-monitor modes
        activeMonitorIndex =
            when (screenConfig.multiMonitorMode) {
                MultiMonitorMode.NONE -> {
                    screenConfig.activeMonitorIndex
                }
                MultiMonitorMode.WINDOWS -> {
                    -1
                }
                MultiMonitorMode.JOIN -> {
                    -2
                }
            }

        // Only the first config after construction or resetConnectionParameters fixes the default
        // resolution.
        if (defaultResolution == "") defaultResolution = currentResolution
    }

    override fun resetConnectionParameters() {
        connectionParameters = null
        defaultResolution = ""
    }

    fun changeDisplayName(displayName: String) {
        clientEventHandler.changeDeviceName(displayName)
    }

    fun changeScreenConfig(json: JSONObject) {
        val startTime = System.currentTimeMillis()

        // Identical serialized JSON skips both the handler update and the native call.
        if (isSameScreenConfig(json)) return

        // Stored in the handler before the native call, so screenConfigJSON and isSameScreenConfig
        // see the new config from then on.
        clientEventHandler.screenConfigJSON = json
        this.changeScreenConfig(json.toString(), isModernScreenConfig)
        Log.d(
            "Performance",
            "ClientControlBridge changeScreenConfig() " + (System.currentTimeMillis() - startTime).toString() + "ms",
        )
    }

    fun chatTypeNotification(isTyping: Boolean) {
        chatControlBridge.chatTypeNotification(isTyping)
    }

    fun clientUnattendedAccessSelectConnectionPath() {
        // isProVersion starts true and nothing in this class changes it, so the unattended-access
        // request path is the one taken.
        if (isProVersion) {
            clientEventHandler.onUnattendedAccessRequest()
        } else {
            clientEventHandler.onStandardConnection()
        }
    }

    fun connect() {
        clientEventHandler.cnct()
    }

    fun customPasswordForUnattended(password: String) {
        clientEventHandler.customPasswordForUnattended(password)
    }

    fun getConnectionParameters(): ConnectionParameters? {
        return connectionParameters
    }

    fun isSameScreenConfig(json: JSONObject): Boolean {
        // Compares serialized strings; with no held config the left side is "null", so any real
        // JSON counts as different.
        return screenConfigJSON.toString() == json.toString()
    }

    fun lastConnectionState(): LiveData<State> {
        return clientEventHandler.lastState
    }

    fun onRequestEntranceMode(isMeeting: Boolean) {
        clientEventHandler.onRequestEntranceMode(isMeeting)
    }

    fun onRequestPin(pin: String) {
        clientEventHandler.onRequestPin(pin)
    }

    fun registrate(connectionParameters: ConnectionParameters) {
        // Kept before registering, so getConnectionParameters and connParameters return it until
        // resetConnectionParameters clears it.
        this.connectionParameters = connectionParameters
        clientEventHandler.registrateV2(
            connectionParameters.serverId,
            connectionParameters.password,
            connectionParameters.invitationId,
            connectionParameters.exclusive,
            connectionParameters.unattended,
            connectionParameters.isPrimary,
            connectionParameters.encryptionRequired,
            connectionParameters.onSecureDesktop,
            connectionParameters.requestControl,
            connectionParameters.invitationType.type,
            connectionParameters.rsaKey,
        )
    }

    fun resendAllImagesToPresenters() {
        clientEventHandler.resendAllImagesToPresenters()
    }

    fun sendMessage(
        author: String = Singleton.instance.displayName.toString(),
        message: String,
    ) {
        chatControlBridge.sendMessage(author, message)
    }

    fun serverSystemInfo(): SystemInfo? {
        return clientEventHandler.serverSystemInfo()
    }

    fun start() {
        clientEventHandler.start()
    }

    fun stop() {
        clientEventHandler.stop()
    }

    /**
     * Suspends rather than blocks for 3.5 seconds between stopping and reconnecting, so it must
     * run inside a coroutine.
     */
    suspend fun stopAndReconnect() {
        clientEventHandler.stop()
        delay(3500)
        clientEventHandler.cnct()
    }

    fun unattendedConnect(
        username: String,
        password: String,
        savePassword: Boolean,
    ) {
        clientEventHandler.unattendedConnect(username, password, savePassword)
    }

    external fun onRequest2FA(
        message: String,
        modernScreenConfig: Boolean,
    )

    /**
     * Native counterpart taking the serialized config; the public overload filters out duplicates
     * before calling it.
     */
    private external fun changeScreenConfig(
        json: String,
        modernScreenConfig: Boolean,
    )

    /**
     * Native call that applies a monitor index, including -1 and -2, to the serialized config.
     */
    private external fun changeActiveMonitor(
        json: String,
        modernScreenConfig: Boolean,
        monitorIndex: Int,
    )

    companion object {
        @JvmStatic
        fun getConnectionMode(connectionParameters: ConnectionParameters): ConnectionMode =
            if (connectionParameters.invitationId == "") {
                ConnectionMode.REMOTE_CONTROL
            } else {
                ConnectionMode.MEETING
            }
    }
}
