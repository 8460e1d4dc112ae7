/*
 * Builds a preference screen from the instructions XML and, when the fragment's arguments ask for
 * it, shows a toolbar with a back arrow. The show_title flag is read in onCreate, which runs
 * before onViewCreated, so the toolbar decision sees the argument's value. Two description views
 * in the layout are hidden every time.
 */
package com.bradazo.remotedesktop.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceFragmentCompat
import app.ui.listeners.InstructionsBackClickListener
import com.bradazo.remotedesktop.R

class InstructionsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
        // A rootKey that is absent or not a PreferenceScreen throws.
        setPreferencesFromResource(R.xml.preferences_instructions, rootKey)
    }

    var showTitle = false

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Stays false when no arguments were set or show_title is absent.
        showTitle = arguments?.getBoolean("show_title") ?: false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.findViewById<TextView>(R.id.textViewSoundDescription)).visibility = View.GONE
        (view.findViewById<TextView>(R.id.textViewBuildVersion)).visibility = View.GONE
        if (showTitle) {
            val toolbar = view.findViewById<Toolbar>(R.id.toolbarWithBackArrow)
            // If the layout has no view with this id, findViewById returns null and no toolbar is
            // shown.
            toolbar?.let {
                it.visibility = View.VISIBLE
                it.setNavigationIcon(R.drawable.ic_arrow_back_theme_color)
                it.setNavigationOnClickListener(InstructionsBackClickListener(this))
            }
        }
    }
}
