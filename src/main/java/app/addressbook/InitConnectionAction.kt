/*
 * Deferred action that prepares a BroadcastImageActivity for a connection: it creates the
 * presenter, sets up views and the reveal animation, then restores chat history and, when that
 * finishes, brings the presenter in line with the live connection. The callback reads
 * activity.presenter and does nothing if it is null.
 */
package app.addressbook

import android.os.Bundle
import android.view.View
import app.core.CoreServiceSingleton
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.activity.BroadcastImageActivity
import com.bradazo.remotedesktop.bridge.clientControl.ClientControlBridge
import com.bradazo.remotedesktop.configs.State
import com.bradazo.remotedesktop.customViews.cursorImage.CursorImage

class InitConnectionAction(
    private val activity: BroadcastImageActivity,
    private val connectionMode: ClientControlBridge.ConnectionMode,
    private val savedInstanceState: Bundle?
) : () -> Unit {
    override fun invoke() {
        activity.initPresenter(connectionMode, savedInstanceState)
        BroadcastImageActivity.setupViews(activity, (savedInstanceState != null))
        activity.setupRevealAnimation(savedInstanceState)
        activity.restoreChatHistory(connectionMode) {
            activity.presenter?.let {
                // Images are resent to presenters only when the client has already started.
                if (it.lastConnectionState.value == State.ClientStarted) {
                    CoreServiceSingleton.instance.clientControlBridge.resendAllImagesToPresenters()
                }
                val cursorImage = it.activity?.findViewById<CursorImage>(R.id.cursor)
                // The cursor view is shown only while remote control is enabled and hidden
                // otherwise.
                cursorImage?.visibility = if (it.clientBridge.remoteControlEnabled) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // Sets auto-connect on the presenter and then switches the activity to fullscreen.
                it.autoConnect = true
                it.activity?.enterFullscreenMode()
            }
        }
    }
}
