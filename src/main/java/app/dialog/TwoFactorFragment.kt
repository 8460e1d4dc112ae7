/*
 * Asks for a two-factor code in a keyboard dialog and sends it, lowercased, to the client control
 * bridge. setupButtons relabels the text input with a 2FA hint and removes its end icon. The
 * cancelled flag starts true and only submit clears it. onDestroy reports the flag to a
 * TwoFactorListener found in onAttach, but skips the report while the activity is changing
 * configuration.
 */
package app.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.Toast
import app.core.CoreServiceSingleton as Singleton
import com.google.android.material.textfield.TextInputLayout
import com.bradazo.remotedesktop.R

/**
 * This fragment asks for 2FA code.
 */
class TwoFactorFragment : ShowKeyboardFragment() {

    private var listener: TwoFactorListener? = null
    /**
     * True until a code is sent, so any other close reports cancelled.
     */
    private var cancelled = true
    override fun setupTexts() {
        binding.dialogFragmentSubtitle.setText(R.string.fragment_2fa_subtitle)
    }

    override fun setupViews() {
        binding.dialogFragmentTitle.setText(R.string.fragment_2fa_title)
    }

    override fun setupButtons() {
        val inflater = LayoutInflater.from(requireContext())
        val view = inflater.inflate(R.layout.inner_view_edit_text_request_2fa, binding.dialogFragmentContainer)
        editText = view.findViewById(R.id.textInputUnattended)
        view.findViewById<TextInputLayout>(R.id.textInputLayout).apply {
            hint = "2FA code"
            endIconMode = TextInputLayout.END_ICON_NONE
            isEndIconVisible = false
        }
        editText?.setOnEditorActionListener(SearchEditorActionListener(this))
    }

    override fun cancel() {
        cancelled = true
        dismiss()
    }

    override fun submit() {
        val et = editText
        // editText stays null if setupButtons did not set it. In that case the code cannot be
        // read, so a toast is shown and the dialog stays open.
        if (et != null) {
            Singleton.instance.clientControlBridge.onRequest2FA(
                    et.text.toString().lowercase(),
                    false
            )
            cancelled = false
            dismiss()
        } else {
            Toast.makeText(requireContext(), "Can't retrieve 2FA code", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = when {
            // A parent fragment takes precedence over the host context. With no catch, the cast
            // throws ClassCastException if the chosen object does not implement TwoFactorListener.
            parentFragment != null -> parentFragment as TwoFactorListener
            else -> context as TwoFactorListener
        }
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onDestroy() {
        // Reported before super.onDestroy. A teardown for recreation reports nothing, as the
        // recreated dialog still waits for the code.
        if (activity?.isChangingConfigurations != true) listener?.onResult(cancelled)
        super.onDestroy()
    }

    interface TwoFactorListener {
        /**
         * Receives the cancelled flag, so true means the dialog closed without a code being sent.
         */
        fun onResult(result: Boolean)
    }
}
