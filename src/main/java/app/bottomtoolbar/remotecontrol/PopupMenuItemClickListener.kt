package app.bottomtoolbar.remotecontrol

import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.widget.ListPopupWindow
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bradazo.remotedesktop.BuildConfig

/**
 * Handles item clicks of the Alt+F4 / Ctrl+Alt+Del popup menu.
 */
class PopupMenuItemClickListener(
    fragment: BottomToolbarRemoteControlFragment,
    popupWindow: ListPopupWindow
) : AdapterView.OnItemClickListener {

    val fragment: BottomToolbarRemoteControlFragment
    val popupWindow: ListPopupWindow

    init {
        this.fragment = fragment
        this.popupWindow = popupWindow
    }

    /**
     * Only the exact text "Alt + F4" sends Alt+F4. Any other readable text sends Ctrl+Alt+Del.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        // Send the key combination matching the clicked item's text
        try {
            // A null view, or one that is not a TextView, throws here and falls through to the
            // position-based branch.
            val text = (view as TextView).text.toString()
            when (text) {
                "Alt + F4" -> { fragment.apply { sendAltF4() } }
                else -> { fragment.apply { sendCtrlAltDelete() } }
            }

        // Fall back to the item position when the text can't be read
        } catch (castException: Exception) {
            Log.d("PopupMenu", "Exception!")
            // Debug builds only log the exception and do not report it to Crashlytics.
            if (BuildConfig.BUILD_TYPE != "debug") {
                FirebaseCrashlytics.getInstance().recordException(castException)
            }
            // Position 0 is the Alt+F4 item; every other position sends Ctrl+Alt+Del.
            if (position == BottomToolbarRemoteControlFragment.ALT_F4_POSITION) {
                fragment.apply { sendAltF4() }
            } else {
                fragment.apply { sendCtrlAltDelete() }
            }
        }

        // The popup closes on every path because all exceptions above are caught.
        popupWindow.dismiss()
    }
}
