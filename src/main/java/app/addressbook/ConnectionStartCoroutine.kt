/*
 * Suspending start-up step for a broadcast image connection: after a 300 ms pause it clears
 * expired chat history when in meeting mode, keyed by the invitation id, and then, unless
 * auto-connect is set, asks the activity to resolve the connection.
 */
package app.addressbook

import com.bradazo.remotedesktop.activity.BroadcastImageActivity
import com.bradazo.remotedesktop.bridge.clientControl.ClientControlBridge
import com.bradazo.remotedesktop.configs.ConnectionParameters
import com.bradazo.remotedesktop.db.chatHistory.ChatHistoryCleaner
import kotlinx.coroutines.delay

suspend fun connectionStartCoroutine(
    connectionMode: ClientControlBridge.ConnectionMode,
    activity: BroadcastImageActivity,
    parametersAddressBookItem: ConnectionParameters,
    autoConnect: Boolean
) {
    delay(300)
    if (connectionMode == ClientControlBridge.ConnectionMode.MEETING) {
        ChatHistoryCleaner.checkExpiredChatHistoryByMeetingId(
            activity.applicationContext,
            parametersAddressBookItem.invitationId
        )
    }
    // When autoConnect is true, no connection is resolved here.
    if (autoConnect.not()) {
        BroadcastImageActivity.resolveConnection(activity, connectionMode)
    }
}
