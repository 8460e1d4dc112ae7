/*
 * Dialog fragment that asks for an encryption key for one saved connection. newInstance packs the
 * connection id, the key and an optional adapter position into arguments. onCreateDialog reads the
 * id and position back into public fields, adds the key field to the shared layout and wires the
 * OK and Cancel listeners, each built with this fragment and the created dialog. The callback
 * comes from the parent fragment if there is one, else from the hosting activity.
 * StoreEncryptionKeyTask and DeleteEncryptionKeyTask notify it after writing to the database.
 */
package app.dialog.alert

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.bradazo.remotedesktop.R

class EncryptionKeyAlertDialog : DialogFragment() {

    var connectionId: String = ""
    var callback: Callback? = null
    var encryptionKeyEdit: TextInputEditText? = null
    var positionInAdapter: Int? = null

    companion object {
        fun newInstance(
            id: String,
            key: String,
            position: Int? = null
        ) = EncryptionKeyAlertDialog().apply {
            arguments = Bundle().apply {
                putString("connection_id", id)
                putString("encryption_key_string", key)
                // The key is left out instead of storing a placeholder value. Bundle.getInt
                // returns 0 for an absent key, so onCreateDialog needs the key to be missing to
                // tell that no position was given.
                if (position != null) {
                    putInt("position_in_adapter", position)
                }
            }
        }

        internal const val DEFAULT_CODE = 0
    }

    interface Callback {
        fun onCancelled()
        fun onDismiss()
        fun onEncryptionKeyChanged(position: Int?)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialogFragmentView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_fragment, null)
        // Inflate edit text and add it to view
        dialogFragmentView.findViewById<LinearLayout>(R.id.dialogFragmentContainer)
            .apply {
                LayoutInflater.from(context)
                    .inflate(R.layout.inner_view_edit_text_encrypt_key, this)
            }
        dialogFragmentView.findViewById<TextView>(R.id.dialogFragmentTitle)
            .setText(R.string.alert_dialog_encrypt_key_header)
        dialogFragmentView.findViewById<TextView>(R.id.dialogFragmentSubtitle)
            .setText(R.string.alert_dialog_encrypt_key_subheader)

        connectionId = arguments?.getString("connection_id") ?: ""
        // A dialog created without a position reports null, as does one without arguments.
        positionInAdapter = arguments?.takeIf { it.containsKey("position_in_adapter") }?.getInt("position_in_adapter")

        val alertDialog = MaterialAlertDialogBuilder(requireContext())
            .setView(dialogFragmentView)
            .create()
        // This is set on the fragment and not on the builder, so back presses and outside touches
        // do not dismiss the dialog.
        isCancelable = false

        encryptionKeyEdit = dialogFragmentView.findViewById(R.id.editTextEncryptionKey)
        // Posting queues the restorer to run on the main thread after onCreateDialog returns, not
        // during inflation.
        encryptionKeyEdit?.post(KeyRestorer(this))

        dialogFragmentView.findViewById<Button>(R.id.buttonOk)
            ?.setOnClickListener(KeyConfirmListener(this,alertDialog))
        dialogFragmentView.findViewById<Button>(R.id.buttonCancel)
            ?.setOnClickListener(CancelClickListener(this,alertDialog))

        return alertDialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment takes priority even if the activity also implements Callback. If the
        // chosen host does not implement it, the cast throws ClassCastException.
        callback = if(parentFragment != null) parentFragment as Callback else context as Callback
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Forwarded after super, so the host hears of every dismissal however it happened.
        callback?.onDismiss()
    }

}
