/*
 * Holder base type: bind fills a row from an element, and recycle resets it for reuse.
 */
package app.settings.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class SettingsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    abstract fun bind(element: SettingsElement)

    abstract fun recycle()
}
