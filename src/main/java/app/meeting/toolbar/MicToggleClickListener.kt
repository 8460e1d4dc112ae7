/*
 * On a FAB click, gives haptic feedback and flips the mic from the presenter's stored flag; the
 * cast means this listener must be attached only to a FloatingActionButton.
 */
package app.meeting.toolbar

import android.view.HapticFeedbackConstants
import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton

class MicToggleClickListener(private val fragment: BottomToolbarMeetingFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        val presenter = fragment.presenter
        val fab = view as FloatingActionButton
        fab.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        presenter.setMicEnabled(!presenter.isMicEnabled())
    }

}
