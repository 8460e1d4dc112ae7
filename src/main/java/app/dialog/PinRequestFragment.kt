/*
 * Collects a PIN in a keyboard dialog and passes it to the client control bridge. The cancelled
 * flag starts true and is cleared by submit or by saving instance state. onDestroy reports that
 * flag to a PinListener found in onAttach, so the result arrives only when the fragment is
 * destroyed.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import app.core.CoreServiceSingleton as Singleton
import com.bradazo.remotedesktop.R

/**
 * A [DialogFragment] for PIN request in Unattended access.
 */
class PinRequestFragment : ShowKeyboardFragment() {

    private var listener: PinListener? = null
    /**
     * Stays true unless submit or onSaveInstanceState clears it, so a close that never reaches
     * submit reports cancelled unless state was saved first.
     */
    private var cancelled = true

    override fun setupTexts() {
        binding.dialogFragmentSubtitle.setText(R.string.fragment_unattended_access_text_subtitle)
    }

    override fun setupViews() {
        binding.dialogFragmentTitle.setText(R.string.fragment_unattended_access_text_enter_pin)
    }

    override fun setupButtons() {
        val inflater = LayoutInflater.from(requireContext())
        val view = inflater.inflate(R.layout.inner_view_edit_text_unattended_username, binding.dialogFragmentContainer)
        editText = view.findViewById(R.id.textInputUnattended)
        editText?.setOnEditorActionListener(ConnectEditorActionListener(this))
    }

    override fun cancel() {
        cancelled = true
        dismiss()
    }

    override fun submit() {
        Singleton.instance.clientControlBridge.onRequestPin(
                editText?.text.toString()
        )
        // Cleared after the PIN is sent, so the onDestroy report marks this close as not
        // cancelled.
        cancelled = false
        dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = when {
                parentFragment != null -> parentFragment as PinListener
                else -> context as PinListener
            }
        } catch (_: ClassCastException) {
        }
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("Other", "RequestPinFragment onDestroy()")
        // Reported after super.onDestroy, with whatever value the last submit, cancel or state
        // save left in cancelled.
        listener?.onResult(cancelled)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving state also clears cancelled, so a destroy that follows a save reports not
        // cancelled.
        cancelled = false
    }

    interface PinListener {
        fun onResult(cancelled: Boolean)
    }
}
