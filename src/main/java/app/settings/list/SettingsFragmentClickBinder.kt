/*
 * Click binder stored as a SettingsElement clickListener; when a holder invokes it with the row
 * view, the row opens the send-logs click handler.
 */
package app.settings.list

import android.view.View
import com.bradazo.remotedesktop.fragments.settingsFragment.SettingsFragment

class SettingsFragmentClickBinder public constructor(private val fragment: SettingsFragment) : (View) -> Unit {

    override fun invoke(itemView: View) {
        itemView.setOnClickListener(SendLogsClickListener(fragment))
    }
}
