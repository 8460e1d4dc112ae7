/*
 * Fills a standard settings row (title, optional summary, optional icon, optional switch) from a
 * SettingsElement, and undoes those changes in recycle. Bind assumes the view is in its reset
 * state: the summary stays INVISIBLE and the switch stays GONE unless this element asks for them.
 * That is why SettingsAdapter calls recycle before a view is bound again.
 */
package app.settings.list

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textview.MaterialTextView
import com.bradazo.remotedesktop.R

class UsualViewHolder(view: View) : SettingsViewHolder(view) {

    override fun bind(element: SettingsElement) {
        val time = System.currentTimeMillis()

        // Runs first, so a switch handler set further down replaces any click listener this binder
        // puts on itemView, and a summaryRes overwrites any summary text it sets.
        if (element.clickListener != null) {
            element.clickListener.invoke(itemView)
        }
        val titleTextView: MaterialTextView = itemView.findViewById(R.id.textViewSettingsTitle)
        // A missing title falls back to the "other" category string instead of keeping the
        // previous text.
        titleTextView.setText(element.titleRes ?: R.string.preferences_category_other)

        if (element.summaryRes != null) {
            val summaryTextView: MaterialTextView = itemView.findViewById(R.id.textViewSettingsSummary)
            summaryTextView.visibility = View.VISIBLE
            summaryTextView.setText(element.summaryRes!!)
        }

        // With no icon the image is hidden (GONE) rather than left showing a reused picture;
        // recycle makes it VISIBLE again.
        if (element.iconRes != null) {
            val iconImageView: ImageView = itemView.findViewById(R.id.imageViewSettings)
            iconImageView.setImageResource(element.iconRes!!)
        } else {
            itemView.findViewById<ImageView>(R.id.imageViewSettings).visibility = View.GONE
        }

        // A tap anywhere on the row goes to SwitchToggleClickListener, which is given the row
        // view.
        if (element.checkedChangeListener != null) {
            val switchButton = itemView.findViewById<SwitchMaterial>(R.id.switchSettings)
            switchButton.visibility = View.VISIBLE
            switchButton.setOnCheckedChangeListener(element.checkedChangeListener)
            itemView.setOnClickListener(SwitchToggleClickListener(itemView))
        }

        // Enabled state is applied to the row, title, summary and switch together, so a disabled
        // element greys out every part even when the summary or switch is hidden.
        itemView.setEnabled(element.enabled)
        itemView.findViewById<MaterialTextView>(R.id.textViewSettingsTitle).setEnabled(element.enabled)
        itemView.findViewById<MaterialTextView>(R.id.textViewSettingsSummary).setEnabled(element.enabled)
        itemView.findViewById<SwitchMaterial>(R.id.switchSettings).setEnabled(element.enabled)

        Log.d("Performance", "UsualViewHolder.bind() " + (System.currentTimeMillis() - time) + "ms")
    }

    /**
     * Puts the views back to the state bind expects: enabled, summary INVISIBLE, icon VISIBLE,
     * switch GONE and not clickable, and no listeners. The lookups use ?. so rows lacking a view
     * are skipped.
     */
    override fun recycle() {
        itemView.setEnabled(true)

        itemView.findViewById<MaterialTextView>(R.id.textViewSettingsSummary)?.visibility = View.INVISIBLE
        itemView.findViewById<ImageView>(R.id.imageViewSettings)?.visibility = View.VISIBLE
        val switchButton = itemView.findViewById<SwitchMaterial>(R.id.switchSettings)
        if (switchButton != null) {
            switchButton.setEnabled(true)
            // Clearing the checked listener stops the next element's handler from being fired by a
            // state left by this one.
            switchButton.setOnCheckedChangeListener(null)
            switchButton.isClickable = false
            switchButton.isFocusable = false
            switchButton.visibility = View.GONE
        }
        itemView.findViewById<RelativeLayout?>(R.id.relativeLayoutSettings)?.setEnabled(true)
        itemView.findViewById<MaterialTextView?>(R.id.textViewSettingsTitle)?.setEnabled(true)
        itemView.findViewById<MaterialTextView?>(R.id.textViewSettingsSummary)?.setEnabled(true)
        // Drops the row click listener that the element's binder or the switch toggle set.
        itemView.setOnClickListener(null)
    }
}
