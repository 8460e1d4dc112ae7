package app.meeting.toolbar

import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton

class MicToggleClickListener(private val outer: BottomToolbarMeetingFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        val presenter = outer.presenter
        val fab = view as FloatingActionButton
        fab.performHapticFeedback(1)
        // Flips the stored mic state; enabling can instead trigger a permission request.
        presenter.setMicEnabled(!presenter.isMicEnabled())
    }

}
