package com.bradazo.remotedesktop.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import app.ui.listeners.InstructionsBackClickListener
import com.bradazo.remotedesktop.R
import h.t.f
import h.t.j_2

class InstructionsFragment : f() {
    override fun M0(bundle: Bundle?, rootKey: String?) {
        // This throws when i0 is still null, so it must run after the superclass has finished its
        // creation step.
        val preferenceManager: j_2 = i0 ?: throw RuntimeException("This should be called after super.onCreate.")
        val screen = preferenceManager.d(t(), R.xml.preferences_instructions, null)
        var preference: Preference? = screen
        // With a rootKey, the subtree under that key becomes the screen. A key that is absent or
        // not a PreferenceScreen throws.
        if (rootKey != null) {
            preference = screen.I(rootKey)
            if (preference !is PreferenceScreen) {
                throw IllegalArgumentException("Preference object with key $rootKey is not a PreferenceScreen")
            }
        }
        val preferenceScreen = preference as PreferenceScreen?
        // Install the inflated screen and, if it changed, post message 1 once
        val currentScreen: PreferenceGroup? = preferenceManager.h
        val changed: Boolean
        // This is an identity check. Installing the same screen again changes nothing and posts
        // nothing.
        if (preferenceScreen !== currentScreen) {
            currentScreen?.u()
            preferenceManager.h = preferenceScreen
            changed = true
        } else {
            changed = false
        }
        if (changed && preferenceScreen != null) {
            k0 = true
            // Checking for a pending message 1 keeps at most one queued.
            if (l0 && !n0.hasMessages(1)) {
                n0.obtainMessage(1).sendToTarget()
            }
        }
    }

    var showTitle = false

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun Y(bundle: Bundle?) {
        super.Y(bundle)
        val args = s_2
        // When arguments or the key are missing, this is false and the toolbar stays hidden.
        showTitle = args?.getBoolean("show_title") ?: false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.findViewById<TextView>(R.id.textViewSoundDescription)).visibility = View.GONE
        (view.findViewById<TextView>(R.id.textViewBuildVersion)).visibility = View.GONE
        if (showTitle) {
            val toolbar = view.findViewById<Toolbar>(R.id.toolbarWithBackArrow)
            // The layout may lack this toolbar; then nothing is shown.
            toolbar?.let {
                it.visibility = View.VISIBLE
                it.setNavigationIcon(R.drawable.ic_arrow_back_theme_color)
                it.setNavigationOnClickListener(InstructionsBackClickListener(this))
            }
        }
    }
}
