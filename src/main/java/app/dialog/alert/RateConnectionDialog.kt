/*
 * Builds a cancelable Material alert dialog around the inflated rate-connection layout and
 * attaches a RatingChangeListener to its rating bar.
 */
package app.dialog.alert

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RatingBar
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.bradazo.remotedesktop.R

class RateConnectionDialog: DialogFragment() {

    companion object {
        const val DEFAULT_CODE = 0
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view: View = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_rate_connection, null)
        val alertDialogBuilder = MaterialAlertDialogBuilder(requireContext(), DEFAULT_CODE)
        alertDialogBuilder.setView(view)
        // The dialog is created before the listener is attached because RatingChangeListener is
        // constructed with this finished dialog instance.
        val alertDialog = alertDialogBuilder.create()
        isCancelable = true
        val ratingBar: RatingBar = view.findViewById(R.id.ratingBarRateConnection)
        ratingBar.setOnRatingBarChangeListener(RatingChangeListener(alertDialog))
        return alertDialog
    }
}
