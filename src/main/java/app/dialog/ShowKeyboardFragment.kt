/*
 * Base dialog fragment that builds a non-cancelable Material dialog from the shared
 * dialog_fragment layout and lets subclasses fill in its views, texts and buttons through abstract
 * hooks. It also ties the soft keyboard to the lifecycle: the keyboard is hidden for editText on
 * pause, and on resume editText is focused and the keyboard is shown again shortly after.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import app.core.CoreServiceSingleton
import app.ui.binding.DialogButtonsBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.bradazo.remotedesktop.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Fragment that shows keyboard on resume
 */
abstract class ShowKeyboardFragment : DialogFragment() {

    /**
     * Setting a field ORs TYPE_TEXT_FLAG_NO_SUGGESTIONS into its existing input type and keeps the
     * other bits, so TYPE_CLASS_TEXT 0x1 becomes 0x80001. Assigning null only clears the field.
     */
    internal var editText: EditText? = null
        set(editText) {
            // Turn off suggestions for the given field
            editText?.inputType = editText?.inputType?.or(
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            ) ?: (0 or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
            field = editText
        }
    /**
     * Reading this before onCreateDialog binds it throws UninitializedPropertyAccessException.
     */
    protected lateinit var binding: DialogButtonsBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        LayoutInflater.from(context)
            .inflate(R.layout.dialog_fragment, null, false).apply {
                binding = DialogButtonsBinding.bind(this)
        }
        // These hooks run only after binding is assigned, and in this order, so each hook can use
        // the inflated views.
        setupViews()
        setupTexts()
        setupButtons()

        binding.cancelButton.setOnClickListener(ClickRetryListener(this))
        binding.confirmButton.setOnClickListener(ClickSubmitListener(this))

        return MaterialAlertDialogBuilder(requireContext())
            .setView(binding.rootView)
            .create().apply {
                setOnShowListener(KeyboardShowListener(this@ShowKeyboardFragment))
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    abstract fun setupViews()

    abstract fun setupTexts()

    abstract fun setupButtons()

    abstract fun cancel()

    abstract fun submit()

    override fun onPause() {
        Log.d("Other",
            "Dialog paused ${dialog?.currentFocus} activity = $activity")
        editText?.let{CoreServiceSingleton.instance.hideSoftKeyboard(it)}
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        Log.d("Other", "Dialog resumed")
        editText?.requestFocus()
        // onResume returns at once; 200 ms later the main thread shows the keyboard for whatever
        // editText holds at that moment.
        GlobalScope.launch(Dispatchers.Main) {
            delay(200)
            CoreServiceSingleton.instance.showSoftKeyboard(editText)
        }
    }
}
