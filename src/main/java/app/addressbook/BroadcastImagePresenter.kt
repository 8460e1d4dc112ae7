package app.addressbook

import android.view.View
import android.widget.Toast
import app.chat.BroadcastCallback
import app.chat.ChatFragment
import app.core.CoreServiceSingleton
import app.dialog.alert.InsecureRequestDialog
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.activity.BroadcastImageActivity
import com.bradazo.remotedesktop.bridge.clientControl.ClientControlBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Each nested class below carries one deferred step and reaches the presenter through a reference
 * it is given.
 */
class BroadcastImagePresenter {

    class ActionRunner(
        private val kind: Int,
        private val presenter: BroadcastImagePresenter) : Function0<Unit> {

        override fun invoke() {
            // Kinds 0, 2 and 5 do the same thing. Kind 7 differs only in passing true to
            // setControlState. Any kind outside 0–7 throws NullPointerException.
            when (kind) {
                0 -> {
                    presenter.setControlState(false)
                    presenter.finishActivity()
                }

                1 -> {
                    presenter.connectToFragment.showButtons()
                    presenter.startConnection()
                }

                2 -> {
                    presenter.setControlState(false)
                    presenter.finishActivity()
                }

                3 -> {
                    // The stop runs on the IO dispatcher, so the dialog below is shown without
                    // waiting for it. The observer is registered only when an activity is present.
                    presenter.exiting = true
                    presenter.activity?.let {
                        presenter.lastConnectionState.observe(it, ConnectionStateObserver(presenter))
                    }
                    GlobalScope.launch(Dispatchers.IO) {
                        presenter.stopConnection()
                    }
                    presenter.activity?.supportFragmentManager?.let {
                        val chatFragment = InsecureRequestDialog()
                        chatFragment.show(it, "insecure_request_fragment")
                    }
                }

                4 -> {
                    presenter.addItemInHistoryDatabase()
                    presenter.showEncryptionKeyDialog()
                }

                5 -> {
                    presenter.setControlState(false)
                    presenter.finishActivity()
                }

                6 -> {
                    presenter.showEncryptionKeyDialog()
                }

                7 -> {
                    presenter.setControlState(true)
                    presenter.finishActivity()
                }

                else -> throw NullPointerException()
            }
        }
    }

    class ItemNameUpdater(
        val presenter: BroadcastImagePresenter,
        val name: String
    ) {
        suspend fun run() {
            val fragment2 = presenter.currentConnectToFragment
            // Does nothing when no connect fragment is current.
            if (fragment2 != null) {
                fragment2.binding.messageText.text = name
            }
        }
    }

    /**
     * Returns the callback cached under the ChatFragment class key, creating and caching one on
     * first use so later calls reuse it.
     */
    class ClientCallbackProvider : Function0<BroadcastCallback> {
        override fun invoke(): BroadcastCallback {
            var callback: BroadcastCallback?
            var manager = CoreServiceSingleton.getInstance().objectCache.get(ChatFragment::class.java)
            try {
                callback = manager as BroadcastCallback
            } catch (e: Exception) {
                callback = null
            }
            if (callback == null) {
                callback = BroadcastCallback()
                // This cast sits outside the try, so a presenter of another type throws here.
                val service = CoreServiceSingleton.getInstance().getPresenter2(BroadcastImageActivity::class.java) as BroadcastImagePresenter
                callback.listener = service
                CoreServiceSingleton.getInstance().objectCache.put(ChatFragment::class.java, callback)
            }
            return callback
        }

        companion object {
            val instance = ClientCallbackProvider()
        }
    }

    class SessionVideoRecordUpdater(
        private val visible: Boolean,
        private val presenter: BroadcastImagePresenter
    ) {
        suspend fun run() {
            // Showing only makes the container visible; hiding goes through hideButtons instead.
            if (this.visible) {
                val container = presenter.notificationFragment.view
                container?.visibility = View.VISIBLE
                return
            }
            presenter.notificationFragment.hideButtons()
        }
    }

    class ShowResIdToast(
        private val action: () -> Unit,
        val resId: Int
    ) {
        suspend fun run() {
            action()
            // The action runs before the toast. Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(CoreServiceSingleton.getInstance().applicationContext, resId, 0).show()
        }
    }

    class ShowStringToast(
        private val action: () -> Unit,
        val text: String
    ) {
        suspend fun run() {
            action()
            val displayContext = CoreServiceSingleton.getInstance().applicationContext
            val applicationContext = displayContext?.applicationContext
            // Duration 1 is Toast.LENGTH_LONG.
            Toast.makeText(applicationContext, text, 1).show()
        }
    }

    class ResetStateCoroutine(val presenter: BroadcastImagePresenter) {
        suspend fun run() {
            val connectFragment = presenter.connectToFragment
            val binding = connectFragment.binding
            binding.progressContainer.removeAllViews();
            connectFragment.unattendedVisible = false
            val preferences = CoreServiceSingleton.getInstance().getPreferences()
            // Instructions appear only when the preference is on, defaulting to false, and the
            // mode is REMOTE_CONTROL. Otherwise the activity goes fullscreen.
            val activity = preferences.getBoolean(
                presenter.activity?.getString(R.string.preferences_switch_show_instructions_key),
                false
            ) && presenter.connectionMode == ClientControlBridge.ConnectionMode.REMOTE_CONTROL
            if (activity) {
                presenter.showFragment("instructions_fragment_tag")
            } else {
                presenter.activity?.enterFullscreenMode2()
            }
            // The foreground service starts on both branches.
            CoreServiceSingleton.getInstance().startServiceForeground2(presenter.connectionMode)
        }
    }

    class VoiceLevelStateCoroutine(val presenter: BroadcastImagePresenter) {
        suspend fun run() {
            presenter.addItemInHistoryDatabase()
            // Waits 100 ms after the history write and 50 ms after initialize before acting on the
            // mode. Modes other than VOICE_CALL and REMOTE_CONTROL stop after initialize.
            delay(100)
            val cc = presenter.clientControlBridge.voiceControl
            cc.initialize(0)
            delay(50)
            val mode = presenter.connectionMode
            if (mode == ClientControlBridge.ConnectionMode.VOICE_CALL) {
                presenter.toolbarMeetingPresenter?.toggleMicAndSound()
            } else if (mode == ClientControlBridge.ConnectionMode.REMOTE_CONTROL) {
                presenter.toolbarRemoteControlPresenter?.stop()
            }
        }
    }
}
