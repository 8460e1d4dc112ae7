/*
 * Shows the PIN request dialog over the presenter's activity, returning early when there is no
 * activity.
 */
package app.addressbook

import android.os.Bundle
import app.dialog.PinRequestFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics

fun pinRequestCoroutine(presenter: BroadcastImagePresenter) {
    val fragmentManager = presenter.activity?.supportFragmentManager ?: return

    try {
        PinRequestFragment().apply { arguments = Bundle() }
            .show(fragmentManager, "request_pin_fragment")

    } catch (e: IllegalStateException) {
        // If showing the dialog throws IllegalStateException, the error is recorded and control
        // state is set to true instead.
        FirebaseCrashlytics.getInstance().recordException(e)
        presenter.setControlState(true)
    }
}
