/*
 * Flips the presenter's sound setting on each click, first giving virtual-key haptic feedback on
 * the sound layout when the binding provides one.
 */
package app.meeting.toolbar;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.LinearLayout;

import app.ui.binding.MainScreenBinding;

public final class ToggleClickListener implements View.OnClickListener {

    public final BottomToolbarMeetingPresenter presenter;

    public ToggleClickListener(BottomToolbarMeetingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onClick(View view) {
        MainScreenBinding binding = presenter.getBinding();
        // Haptic feedback is skipped without a binding or layout, but the sound state still
        // flips below.
        if (binding != null) {
            LinearLayout toolbarLayout = binding.sound;
            if (toolbarLayout != null) {
                toolbarLayout.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
        }
        // Reads the current state and writes its negation, so true becomes false and false becomes
        // true.
        presenter.setSoundEnabled(!presenter.isSoundEnabled());
    }
}
