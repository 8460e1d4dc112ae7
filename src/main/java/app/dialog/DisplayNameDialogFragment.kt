/*
 * Lets the user edit the device display name in a keyboard dialog. setupButtons inflates a text
 * input into the dialog container and fills it with the current name from the core singleton.
 * submit stores the chosen name in preferences, passes it to the client control bridge, then tells
 * the listener found in onAttach and dismisses.
 */
package app.dialog

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import androidx.core.content.edit
import app.core.CoreServiceSingleton as Singleton
import com.bradazo.remotedesktop.R

/**
 * This fragment allows to change the display name of the device.
 */
class DisplayNameDialogFragment : ShowKeyboardFragment() {

    interface DisplayNameListener {
        fun onDisplayNameChanged(displayName: String)
    }

    private var listener: DisplayNameListener? = null
    override fun setupTexts() {
        binding.dialogFragmentSubtitle.setText(R.string.edit_display_name_fragment_subtitle)
    }

    override fun setupViews() {
        binding.dialogFragmentTitle.setText(R.string.edit_display_name_fragment_title)
    }

    override fun setupButtons() {
        val inflater = LayoutInflater.from(requireContext())
        val view = inflater.inflate(R.layout.inner_view_edit_text_display_name, binding.dialogFragmentContainer)
        editText = view.findViewById(R.id.textInput)
        editText?.setText(Singleton.instance.displayName)
    }

    override fun cancel() {
        dismiss()
    }

    override fun submit() {
        // An empty or missing input falls back to the device model name, so clearing the field
        // saves the model instead.
        var displayName = Build.MODEL
        if (editText?.text?.isNotEmpty() == true) {
            displayName = editText?.text.toString()
        }
        val core = Singleton.instance
        // save the new display name in Settings
        core.preferences
                .edit(commit = true) {
                    putString(core.context?.getString(R.string.preferences_display_name_key), displayName)
                }
        // tell the core instance about the new name
        core.clientControlBridge.changeDisplayName(displayName)

        listener?.onDisplayNameChanged(displayName)
        dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = when {
            // A parent fragment takes precedence over the host context. With no catch here, the
            // cast throws ClassCastException if the chosen object does not implement
            // DisplayNameListener.
            parentFragment != null -> parentFragment as DisplayNameListener
            else -> context as DisplayNameListener
        }
    }

    override fun onDetach() {
        // Cleared so the fragment keeps no reference to a host it has left.
        listener = null
        super.onDetach()
    }
}
