/*
 * Receives connection, error and invitation events and forwards them to every presenter held by
 * the core service. Construction sets up the native bridge with this device's name, platform and
 * identifiers, then observes the bridge's own connection state.
 */
package com.bradazo.remotedesktop.bridge.serverControl

import android.os.Build
import android.util.Log

import app.core.CoreServiceSingleton

import com.bradazo.remotedesktop.configs.ClientDisconnectReasonCode
import com.bradazo.remotedesktop.configs.ErrorCodeType
import com.bradazo.remotedesktop.configs.InvitationInfo
import com.bradazo.remotedesktop.configs.State
import com.bradazo.remotedesktop.configs.SystemId
import com.bradazo.remotedesktop.configs.SystemInfo
import com.bradazo.remotedesktop.configs.errorMessage

import androidx.lifecycle.MutableLiveData

class ServerEventHandler {

    /**
     * Starts as Disconnected. Updates use postValue, so a state change reported from any thread
     * reaches the observer on the main thread.
     */
    val lastConnectionState = MutableLiveData(State.Disconnected)

    /**
     * Each event is forwarded to every value in this map; the keys are ignored.
     */
    private val presenterMap = CoreServiceSingleton.instance.presenters

    /**
     * System info of the host whose invitation was resolved last; null before the first one.
     */
    var remoteClientSystemInfo: SystemInfo? = null

    external fun initWithEventHandlerBridge(
        name: String,
        systemId: Int,
        platform: String,
        username: String,
        // Falls back to a log folder inside the app's files directory
        logPath: String = CoreServiceSingleton.instance.logPath
            ?: ((CoreServiceSingleton.instance.context?.applicationContext?.filesDir?.absolutePath
                ?: "/data/user/0/com.bradazo.remotedesktop/files") + "/testDir/log")
    )

    external fun connect()

    external fun stop()

    external fun registrate()

    external fun setServerId(value: String)

    external fun setEmail(value: String)

    external fun setHardwareId(value: String)

    external fun setApplicationVersion(value: String)

    external fun resolveInvitationRequestWithClientId(clientId: String, invitationId: String)


    /**
     * Maps the raw state number through State.getState and posts it. Reconnect and presenter
     * updates happen later in the observer, not here.
     */
    fun stateChanged(state: Int, message: String) {
        val mappedState = State.getState(state)
        lastConnectionState.postValue(mappedState)
        log("stateChanged() $mappedState ---- Msg $message")
    }

    /**
     * Logs the decoded disconnect reason, then gives each presenter the reason mapped by
     * ClientDisconnectReasonCode plus the raw error and message.
     */
    fun onError(clientDisconnectReason: Int, error: Int, message: String) {
        log(
            "onError() \n" +
                    "      clientDisconnectReason: ${errorMessage(ErrorCodeType.ClientDisconnectReason, clientDisconnectReason)}\n" +
                    "      error: $error\n" +
                    "      message: $message"
        )
        presenterMap.forEach { (_, presenter) ->
            presenter.onError(ClientDisconnectReasonCode.getError(clientDisconnectReason), error, message)
        }
    }

    /**
     * Stores the host system info before notifying presenters, so a presenter reading
     * getRemoteClientSystemInfo during the callback sees the new value.
     */
    fun onConnectByInvitationId(invitationInfo: InvitationInfo) {
        log("onConnectByInvitationId")
        remoteClientSystemInfo = invitationInfo.systemInfo
        presenterMap.forEach { (_, presenter) ->
            presenter.onConnectByInvitationId(invitationInfo)
        }
    }

    /**
     * This overload only logs; presenters are not told.
     */
    fun onError(error: Int, status: Int) {
        log("onError ${ErrorCodeType.getError(error)} $status")
    }

    init {
        log("ServerEventHandler CREATED!")
        // Runs first so that the setters below and the connect started by the observer reach an
        // initialized native side.
        initWithEventHandlerBridge(
            CoreServiceSingleton.instance.displayName.toString(),
            SystemId.Android.id,
            "android " + Build.VERSION.RELEASE,
            "testUsername"
        )
        setHardwareId(CoreServiceSingleton.instance.androidId)
        setEmail("test.user@mail.example")
        setApplicationVersion("1.2.1.15")
        setServerId(CoreServiceSingleton.instance.sessionId)

        // LiveData already holds Disconnected, so this observer fires at once and connect runs
        // during construction. observeForever requires the main thread. After that, every later
        // Disconnected triggers another connect, and presenters see each state.
        lastConnectionState.observeForever { state ->
            if (state == State.Disconnected) {
                connect()
            }

            presenterMap.forEach { (_, presenter) ->
                presenter.stateChangedServer(state)
            }
        }
    }

    private fun log(message: String) {
        Log.d(LOG_TAG, message)
    }

    companion object {
        private const val LOG_TAG = "ServerEventHandler"
    }

}
