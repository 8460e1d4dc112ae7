/*
 * Implements the remote-desktop EventInterface but reacts only to the client entering
 * State.Disconnected; every other callback has an empty body. On disconnect it takes the shared
 * CoreServiceSingleton instance and drops the service out of the foreground on the calling thread.
 * It then launches a GlobalScope coroutine on Dispatchers.IO that turns off voice input and output
 * and clears the stored chat messages. Exceptions on either path are logged and printed, not
 * passed back to the caller.
 */
package app.logwatch

import android.graphics.Bitmap
import android.util.Log

import app.core.CoreServiceSingleton

import com.bradazo.remotedesktop.bridge.EventInterface
import com.bradazo.remotedesktop.configs.AlienConnection
import com.bradazo.remotedesktop.configs.ChatMessage
import com.bradazo.remotedesktop.configs.ClientDisconnectReasonCode
import com.bradazo.remotedesktop.configs.ClientVoiceContext
import com.bradazo.remotedesktop.configs.InvitationInfo
import com.bradazo.remotedesktop.configs.State
import com.bradazo.remotedesktop.configs.screenConfig.ScreenConfig

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ServiceEventListener : EventInterface {
    /**
     * Each Disconnected event repeats the whole teardown, so a second one stops the foreground and
     * clears the chat again.
     */
    override fun stateChanged(state: State) {
        when (state) {
            State.Disconnected -> {
                try {
                    // The !! throws when no singleton instance exists yet; the outer catch logs it
                    // and nothing below runs, so the service stays in the foreground.
                    val instance = CoreServiceSingleton.instance!!
                    Log.d("ServiceRestart", "CoreServicePresenter::stopServiceForeground()");

                    instance.stopServiceForeground()
                    // Turn off voice and clear the chat messages in a coroutine
                    GlobalScope.launch(Dispatchers.IO) {
                        // This body runs after stateChanged has returned, on an IO worker thread,
                        // so the outer try cannot see its exceptions and it needs its own catch.
                        try {
                            instance.clientControlBridge.voiceControl.enabledInput(false)
                            instance.clientControlBridge.voiceControl.enabledOutput(false)
                            // The voice calls use the instance captured above, but this line reads
                            // the singleton again when the coroutine runs, so it throws if the
                            // instance has become null by then.
                            CoreServiceSingleton.instance!!.chatMessages.clear()
                        } catch (e: Exception) {
                            Log.d("CoreServicePresenter", "Exception stateChanged(Disconnect) IO " + e)
                            e.printStackTrace()
                        }
                    }
                } catch (e: Exception) {
                    Log.d("CoreServicePresenter", "Exception stateChanged(Disconnect) " + e)
                    e.printStackTrace()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Frames, chat, errors and the other session events that reach this listener are ignored.
     */
    override fun screenUpdate(bitmap: Bitmap, bitmapIdx: Int) {
    }

    override fun onIsSecureDesktop(isSecureDesktop: Boolean) {
    }

    override fun onIsGeneralAccessEnable(isGeneralAccessEnable: Boolean) {
    }

    override fun onIsModernScreenConfig(isModernScreenConfig: Boolean) {
    }

    override fun onConnectByInvitationId(invitationInfo: InvitationInfo) {
    }

    override fun unattendedAccessUsersList(list: ArrayList<String>, currentUserIndex: Int) {
    }

    override fun onSessionVideoRecord(isVideoRecord: Boolean) {
    }

    override fun remouteControlEnabledChange(enabled: Boolean) {
    }

    override fun stateChangedServer(state: State) {
    }

    override fun onAlienConnected(additionalMembers: ArrayList<AlienConnection>) {
    }

    override fun mouseCursorChanged(cursor: Long) {
    }

    override fun screenConfigUpdate(screenConfig: ScreenConfig) {
    }

    override fun onChatMessage(message: ChatMessage) {
    }

    override fun onChatTypeNotification(clientId: String, computerName: String, isClearMessage: Boolean) {
    }

    override fun onError(error: ClientDisconnectReasonCode, exceptionCode: Int, message: String) {
    }

    override fun onClientVoiceContext(context: ClientVoiceContext) {
    }
}
