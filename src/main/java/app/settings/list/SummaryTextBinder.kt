/*
 * Click binder for the display-name row. When invoked with the row view, it shows the current
 * display name as the summary and sets a click handler that edits the name.
 */
package app.settings.list

import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.bradazo.remotedesktop.R
import app.core.CoreServiceSingleton as Singleton
import com.bradazo.remotedesktop.fragments.settingsFragment.SettingsFragment

class SummaryTextBinder public constructor(private val fragment: SettingsFragment) : (View) -> Unit {

    override fun invoke(itemView: View) {
        val summaryView = itemView.findViewById<MaterialTextView>(R.id.textViewSettingsSummary)
        // Rows without a summary view only get the click handler.
        if (summaryView != null) {
            summaryView.visibility = View.VISIBLE
            val name = Singleton.instance!!.displayName
            // A null display name shows as an empty summary rather than the text "null".
            summaryView.text = name ?: ""
        }
        // UsualViewHolder calls this before it applies checkedChangeListener, so on a row with a
        // switch this handler is replaced.
        itemView.setOnClickListener(EditDisplayNameClickListener(fragment))
    }
}
