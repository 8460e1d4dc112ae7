/*
 * One-shot layout listener that, after the view's next layout, adds the presenter's notification
 * fragment to the notification container in a fragment transaction.
 */
package app.addressbook

import android.util.Log
import android.view.View
import com.bradazo.remotedesktop.R

class NotificationLayoutListener(private val presenter: BroadcastImagePresenter) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Unregistering first makes this run once; without it every later layout would add another
        // fragment.
        view.removeOnLayoutChangeListener(this)
        Log.d("Notification", "containerBottomToolbar?.doOnNextLayout")
        // Nothing happens if the presenter has no activity.
        presenter.activity?.supportFragmentManager
            ?.beginTransaction()
            ?.apply {
                add(
                    R.id.notificationContainer,
                    presenter.getOrCreateNotificationFragment(),
                    "notification_fragment"
                )
                commit()
            }
    }
}
