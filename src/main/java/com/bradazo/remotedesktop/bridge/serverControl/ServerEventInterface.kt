/*
 * Callbacks a presenter implements to hear server connection state changes and resolved
 * invitations, on top of the ErrorEventInterface error callbacks.
 */
package com.bradazo.remotedesktop.bridge.serverControl

import com.bradazo.remotedesktop.bridge.ErrorEventInterface
import com.bradazo.remotedesktop.configs.InvitationInfo
import com.bradazo.remotedesktop.configs.State

interface ServerEventInterface : ErrorEventInterface {

    fun stateChangedServer(connectionState: State)

    fun onConnectByInvitationId(invitationInfo: InvitationInfo)

}
