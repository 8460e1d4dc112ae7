/*
 * Collects a custom unattended-access password in a keyboard dialog and reuses the unattended
 * username input layout. submit clears cancelled and passes the text to the client control bridge.
 * onDestroy then reports cancelled to a PinRequestFragment.PinListener found in onAttach, which is
 * the same callback type the PIN dialog uses.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import app.core.CoreServiceSingleton as Singleton
import com.bradazo.remotedesktop.R

/**
 * A fragment to enter Unattended access custom password.
 */
class UnattendedPasswordFragment : ShowKeyboardFragment() {

    private var listener: PinRequestFragment.PinListener? = null
    /**
     * Starts true, so any close that does not pass through submit counts as cancelled.
     */
    private var cancelled = true

    override fun setupTexts() {
        binding.dialogFragmentSubtitle.setText(R.string.unattended_password_fragment_subtitle)
    }

    override fun setupViews() {
        binding.dialogFragmentTitle.setText(R.string.unattended_password_fragment_title)
    }

    override fun setupButtons() {
        val inflater = LayoutInflater.from(requireContext())
        val view = inflater.inflate(R.layout.inner_view_edit_text_unattended_username, binding.dialogFragmentContainer)
        editText = view.findViewById(R.id.textInputUnattended)
    }

    override fun cancel() {
        cancelled = true
        dismiss()
    }

    override fun submit() {
        // Cleared first so that the onDestroy report following this dismiss says not cancelled.
        cancelled = false
        Singleton.instance.clientControlBridge.customPasswordForUnattended(editText?.text.toString())
        dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = when {
                parentFragment != null -> parentFragment as PinRequestFragment.PinListener
                else -> context as PinRequestFragment.PinListener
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
        // Runs after super.onDestroy and reports the flag as last set by submit, cancel or
        // onSaveInstanceState.
        listener?.onResult(cancelled)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving state clears the flag, so a destroy after a save reports not cancelled.
        cancelled = false
    }
}
