/*
 * Wraps one ServerEventHandler, created together with the bridge, and forwards connection,
 * registration and setting calls to it. It also exposes the handler's connection state and the
 * last resolved host system info. Creating a bridge therefore runs the handler's native setup.
 */
package com.bradazo.remotedesktop.bridge.serverControl

import androidx.lifecycle.LiveData

import com.bradazo.remotedesktop.configs.State
import com.bradazo.remotedesktop.configs.SystemInfo

import kotlinx.coroutines.delay

class ServerControlBridge {

    private val serverEventHandler = ServerEventHandler()

    fun lastConnectionState(): LiveData<State> = serverEventHandler.lastConnectionState

    fun connect() = serverEventHandler.connect()

    fun stop() = serverEventHandler.stop()

    fun registrate() = serverEventHandler.registrate()

    /**
     * Suspends rather than blocks during the 500 ms wait, so it must be called from a coroutine.
     * connect runs after the delay whatever stop did.
     */
    suspend fun stopAndReconnect() {
        serverEventHandler.stop()
        // Give the native side time to shut down before reconnecting
        delay(500L)
        serverEventHandler.connect()
    }
    fun setServerId(serverId: String) = serverEventHandler.setServerId(serverId)

    fun setEmail(email: String) = serverEventHandler.setEmail(email)

    fun setHardwareId(hardwareId: String) = serverEventHandler.setHardwareId(hardwareId)

    fun setApplicationVersion(appVersion: String) = serverEventHandler.setApplicationVersion(appVersion)

    fun resolveInvitationRequestWithClientId(clientId: String, invitationId: String) =
        serverEventHandler.resolveInvitationRequestWithClientId(clientId, invitationId)

    /**
     * Null until an invitation has been resolved through onConnectByInvitationId.
     */
    fun getRemoteClientSystemInfo(): SystemInfo? = serverEventHandler.remoteClientSystemInfo

}
