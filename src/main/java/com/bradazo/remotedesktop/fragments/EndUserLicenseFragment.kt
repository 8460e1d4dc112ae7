/*
 * Shows the end-user license agreement in a two-field layout: a fixed title plus the text from the
 * eula string resource, with its links made tappable.
 */
package com.bradazo.remotedesktop.fragments

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bradazo.remotedesktop.R

class EndUserLicenseFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_about_third_party, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.textViewLibName).setText("End-User License Agreement")

        view.findViewById<TextView>(R.id.textViewLibDescription).setText(R.string.eula)
        // Without LinkMovementMethod, link spans in the agreement text are drawn but do not
        // respond to taps.
        view.findViewById<TextView>(R.id.textViewLibDescription).movementMethod = LinkMovementMethod.getInstance()
    }
}
