/*
 * Restarts the client bridge through stopAndReconnect and, in meeting mode only, restarts the
 * server bridge the same way.
 */
package app.addressbook

import com.bradazo.remotedesktop.bridge.clientControl.ClientControlBridge

suspend fun encryptionKeyCoroutine(presenter: BroadcastImagePresenter) {
    presenter.clientBridge.stopAndReconnect()
    if (presenter.connectionMode == ClientControlBridge.ConnectionMode.MEETING) {
        presenter.serverBridge.stopAndReconnect()
    }
}
