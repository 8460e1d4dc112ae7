/*
 * Title and icon pairs, in display order, for the options bottom sheet.
 */
package app.dialog2

import com.bradazo.remotedesktop.R

object OptionItems {

    val ITEMS = arrayListOf(
        Pair("Screen config", R.drawable.ic_bottom_dialog_screen_config),
        Pair("Instructions", R.drawable.ic_bottom_dialog_instructions)
    )
}
