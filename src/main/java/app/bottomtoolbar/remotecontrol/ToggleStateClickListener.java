/*
 * Click listener that plays key haptic feedback on the sound button, then flips the presenter's
 * sound flag.
 */
package app.bottomtoolbar.remotecontrol;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.LinearLayout;

import app.ui.binding.RemoteControlBinding;

public final class ToggleStateClickListener implements View.OnClickListener {
    public final BottomToolbarRemoteControlFragment owner;

    public ToggleStateClickListener(BottomToolbarRemoteControlFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        BottomToolbarRemoteControlFragment owner = this.owner;
        RemoteControlPresenter presenter = owner.getPresenter();
        RemoteControlBinding remoteControlBinding = presenter.getBinding();
        if (remoteControlBinding != null) {
            LinearLayout soundButton = remoteControlBinding.sound;
            if (soundButton != null) {
                soundButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
        }
        // The flag flips even with no binding or sound view; true becomes false, and a second
        // click restores true.
        presenter.setSoundEnabled(!presenter.getSoundEnabled());
    }
}
