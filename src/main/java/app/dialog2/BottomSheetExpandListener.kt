/*
 * This single shared show listener finds a BottomSheetDialog's design_bottom_sheet container and
 * sets its behavior to fully expanded. If that container is not found, the sheet is left as it is.
 */
package app.dialog2

import android.content.DialogInterface
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

object BottomSheetExpandListener: DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface) {
        // Throws ClassCastException if the listener is set on any other kind of dialog.
        val sheetDialog = dialog as BottomSheetDialog
        val bottomSheet = sheetDialog.findViewById<View>(com.bradazo.remotedesktop.R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
