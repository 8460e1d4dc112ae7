/*
 * Turns a list of SettingsElement entries into RecyclerView rows of three kinds: category
 * headings, standard rows and text rows. Each element's ElementType becomes the int view type,
 * onCreateViewHolder uses that int to pick a layout and holder class, and onBindViewHolder hands
 * the element at that position to the holder's bind. When a view leaves the screen, onViewRecycled
 * calls the holder's recycle, so a reused view is reset before its next bind.
 */
package app.settings.list

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bradazo.remotedesktop.R

class SettingsAdapter(private val settingsArray: ArrayList<SettingsElement>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    enum class ElementType(val type: Int) {
        CATEGORY(0),
        USUAL(1),
        TEXT(2)
    }

    override fun getItemCount() = settingsArray.size

    /**
     * Maps the enum to its stored int, so CATEGORY gives 0, USUAL 1 and TEXT 2; onCreateViewHolder
     * compares against these same numbers.
     */
    override fun getItemViewType(position: Int): Int {
        return when (settingsArray[position].elementType) {
            ElementType.CATEGORY -> ElementType.CATEGORY.type
            ElementType.USUAL -> ElementType.USUAL.type
            ElementType.TEXT -> ElementType.TEXT.type
        }
    }

    /**
     * The cast holds for every holder made in onCreateViewHolder, since each branch there builds a
     * SettingsViewHolder subclass.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SettingsViewHolder).bind(settingsArray[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Start time for the Performance log line written just before returning.
        val time = System.currentTimeMillis()
        val inflater = LayoutInflater.from(parent.context)
        val viewHolder: SettingsViewHolder
        if (viewType == ElementType.CATEGORY.type) {
            // Inflating with attachToRoot false lets parent supply layout params while
            // RecyclerView attaches the view itself.
            val view: View = inflater.inflate(R.layout.inner_view_settings_subtitle, parent, false)
            viewHolder = CategoryViewHolder(view)
        } else if (viewType == ElementType.USUAL.type) {
            val view: View = inflater.inflate(R.layout.inner_view_settings_element_base, parent, false)
            viewHolder = UsualViewHolder(view)
        } else if (viewType == ElementType.TEXT.type) {
            val view: View = inflater.inflate(R.layout.inner_view_settings_text, parent, false)
            viewHolder = TextViewHolder(view)
        } else {
            // An unknown view type is reported to Crashlytics without throwing, and the row then
            // falls back to a standard row.
            FirebaseCrashlytics.getInstance().recordException(IllegalArgumentException("wrong viewType = $viewType"))
            val view: View = inflater.inflate(R.layout.inner_view_settings_element_base, parent, false)
            viewHolder = UsualViewHolder(view)
        }
        Log.d("Performance", "SettingsRecyclerViewAdapter.onCreateViewHolder() " + (System.currentTimeMillis() - time) + "ms")
        return viewHolder
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as SettingsViewHolder).recycle()
    }
}
