/*
 * Base for the app's bottom-sheet dialogs. On creation it registers a show listener that expands
 * the sheet and makes the dialog window non-focusable. When attached, it hides the soft keyboard
 * for whichever view in the host activity has focus. Once the activity is created, it walks from
 * the fragment's root view up through each parent, turning off fitsSystemWindows and installing
 * the shared InsetsListener.
 */
package app.dialog2

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
import androidx.appcompat.app.AppCompatActivity
import app.core.CoreServiceSingleton
import app.cursor2.CoroutineHelpers
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BaseBottomSheetDialog : BottomSheetDialogFragment() {

    companion object {
        const val DEFAULT_CODE = 0
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener(BottomSheetExpandListener)
        return dialog
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // Passing the flag as both value and mask sets only FLAG_NOT_FOCUSABLE and leaves the
        // window's other flags untouched.
        dialog.window?.setFlags(
            FLAG_NOT_FOCUSABLE,
            FLAG_NOT_FOCUSABLE
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an AppCompatActivity, or this cast throws ClassCastException.
        val activity = context as AppCompatActivity
        if (CoroutineHelpers.isActivityAlive(activity)) {
            val focusedView = activity.currentFocus
            if (focusedView != null) {
                CoreServiceSingleton.instance.hideSoftKeyboard(focusedView)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        var view = view
        // The loop ends when a view has no parent.
        while (view != null) {
            view.fitsSystemWindows = false
            view.setOnApplyWindowInsetsListener(InsetsListener.instance)
            view = view.parent as View?
        }
    }
}
