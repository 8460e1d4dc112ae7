/*
 * Shows a category heading by putting the element's title resource on the row's TextView, and
 * skips elements with no title.
 */
package app.settings.list

import android.view.View
import android.widget.TextView

class CategoryViewHolder(view: View) : SettingsViewHolder(view) {

    override fun recycle() = Unit

    override fun bind(element: SettingsElement) {
        val titleRes = element.titleRes ?: return
        (itemView as TextView).setText(titleRes)
    }
}
