/*
 * Shows a plain text row: it sets the title on the row's TextView when one is given and runs the
 * element's click binder.
 */
package app.settings.list

import android.view.View
import android.widget.TextView

class TextViewHolder(view: View) : SettingsViewHolder(view) {

    override fun recycle() = Unit

    override fun bind(element: SettingsElement) {
        val titleRes = element.titleRes
        if (titleRes != null) {
            (itemView as TextView).setText(titleRes)
        }
        // The binder receives the row view and may set its own listeners on it.
        if (element.clickListener != null) {
            element.clickListener.invoke(itemView)
        }
    }
}
