/*
 * Non-cancelable yes/no dialog that warns about an insecure request. It reuses the shared
 * dialog_fragment layout, sets its own title and subtitle, and relabels the layout's Cancel and OK
 * buttons as decline and accept. Each button gets a listener built with this fragment and the
 * created dialog. Callback declares onDecline and onAccept, and the host that implements it is
 * found on attach.
 */
package app.dialog.alert

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.bradazo.remotedesktop.R

class InsecureRequestDialog : DialogFragment() {

    var callback: Callback? = null

    companion object {
        internal const val DEFAULT_CODE = 0
    }

    interface Callback {
        fun onDecline()
        fun onAccept()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogFragmentView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_fragment, null)
        dialogFragmentView.findViewById<TextView>(R.id.dialogFragmentTitle)
            .setText(R.string.alert_dialog_insecure_request_title)
        dialogFragmentView.findViewById<TextView>(R.id.dialogFragmentSubtitle)
            .setText(R.string.alert_dialog_insecure_request_subtitle)

        val alertDialog = MaterialAlertDialogBuilder(requireContext())
            .setView(dialogFragmentView)
            .create()
        // Because this is set on the fragment, the user must pick one of the two buttons to leave.
        isCancelable = false

        // The layout's cancel slot acts as the decline button, and the OK slot below acts as
        // accept.
        dialogFragmentView.findViewById<Button>(R.id.buttonCancel).apply {
            setText(R.string.alert_dialog_insecure_request_button_decline)
            setOnClickListener(
                ActionClickListener(this@InsecureRequestDialog, alertDialog))
        }

        dialogFragmentView.findViewById<Button>(R.id.buttonOk).apply {
            setText(R.string.alert_dialog_insecure_request_button_accept)
            setOnClickListener(
                OptionClickListener(this@InsecureRequestDialog, alertDialog))
        }

        return alertDialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment wins over the activity. If the chosen host does not implement
        // Callback, the cast throws ClassCastException on attach.
        callback = if(parentFragment != null) parentFragment as Callback else context as Callback
    }
}
