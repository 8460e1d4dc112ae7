/*
 * Inflates the meeting layout and logs, under the Performance tag, how many milliseconds the
 * inflation took.
 */
package com.bradazo.remotedesktop.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bradazo.remotedesktop.R

class MeetingFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The logged difference covers only the inflate call below.
        val timeStart = System.currentTimeMillis()
        val layoutMeeting = inflater.inflate(R.layout.fragment_meeting, container, false)
        Log.d("Performance", "MeetingFragment onCreateView = " + (System.currentTimeMillis() - timeStart))
        return layoutMeeting
    }
}
