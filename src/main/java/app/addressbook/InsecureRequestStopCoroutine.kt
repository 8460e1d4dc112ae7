/*
 * Stops the client bridge while an activity is attached and otherwise stops and reconnects it; in
 * meeting mode the server bridge is stopped and reconnected in both cases.
 */
package app.addressbook

import com.bradazo.remotedesktop.bridge.clientControl.ClientControlBridge

suspend fun insecureRequestStopCoroutine(presenter: BroadcastImagePresenter) {
    if (presenter.activity != null) {
        presenter.clientBridge.stop()
    } else {
        presenter.clientBridge.stopAndReconnect()
    }
    if (presenter.connectionMode == ClientControlBridge.ConnectionMode.MEETING) {
        presenter.serverBridge.stopAndReconnect()
    }
}
