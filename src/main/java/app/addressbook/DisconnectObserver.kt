/*
 * Watches the connection state and, on a Disconnected value, schedules the client bridge to
 * reconnect after 3.5 seconds in the activity's lifecycle scope on the main thread.
 */
package app.addressbook

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.bradazo.remotedesktop.configs.State
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DisconnectObserver(private val presenter: BroadcastImagePresenter) : Observer<State> {
    override fun onChanged(value: State) {
        if (value == State.Disconnected) {
            val activity = presenter.activity!!
            activity.lifecycleScope.launch(Dispatchers.Main) {
                delay(3500)
                presenter.clientBridge.connect()
            }
            // Drops every observer of the state tied to this activity, so this one fires only
            // once.
            presenter.lastConnectionState.removeObservers(activity)
        }
    }
}
