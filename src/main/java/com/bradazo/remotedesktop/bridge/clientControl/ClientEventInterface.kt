/*
 * Declares the callbacks a presenter implements to receive session events from ClientEventHandler,
 * which calls them for every entry in the shared presenter map. Error callbacks come from
 * ErrorEventInterface. Presenters must implement this type because state changes are delivered
 * through a cast to it.
 */
package com.bradazo.remotedesktop.bridge.clientControl

import android.graphics.Bitmap
import com.bradazo.remotedesktop.bridge.ErrorEventInterface
import com.bradazo.remotedesktop.configs.AlienConnection
import com.bradazo.remotedesktop.configs.ChatMessage
import com.bradazo.remotedesktop.configs.ClientVoiceContext
import com.bradazo.remotedesktop.configs.State
import com.bradazo.remotedesktop.configs.screenConfig.ScreenConfig

interface ClientEventInterface : ErrorEventInterface {

    /**
     * index is the monitor a frame belongs to; callers that omit it target index 0.
     */
    fun screenUpdate(bitmap: Bitmap, index: Int = 0)
    fun screenConfigUpdate(screenConfig: ScreenConfig)
    fun onIsSecureDesktop(isSecureDesktop: Boolean)
    fun onIsModernScreenConfig(isModernScreenConfig: Boolean)
    fun onSessionVideoRecord(record: Boolean)
    fun unattendedAccessUsersList(
        nameList: ArrayList<String>,
        userWithRaInConnectionIndex: Int
    )

    fun stateChanged(state: State)

    fun onChatMessage(chatMessage: ChatMessage)
    fun onChatTypeNotification(clientId: String, computerName: String, isTyping: Boolean)

    fun onAlienConnected(additionalMembers: ArrayList<AlienConnection>)
    fun onIsGeneralAccessEnable(isEnable: Boolean)
    fun onClientVoiceContext(context: ClientVoiceContext)
    fun remouteControlEnabledChange(enabled: Boolean)
    fun mouseCursorChanged(cursorType: Long)


}
