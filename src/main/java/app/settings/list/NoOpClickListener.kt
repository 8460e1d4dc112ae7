package app.settings.list

import android.view.View

/**
 * Used as a SettingsElement clickListener on a row that reacts to nothing.
 */
object NoOpClickListener : (View) -> Unit {

    override fun invoke(itemView: View) {
    }
}
