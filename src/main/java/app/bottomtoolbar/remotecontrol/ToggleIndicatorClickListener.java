/*
 * Click listener that plays key haptic feedback on the mute button, then flips the presenter's
 * microphone flag.
 */
package app.bottomtoolbar.remotecontrol;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.LinearLayout;

import app.ui.binding.RemoteControlBinding;

public final class ToggleIndicatorClickListener implements View.OnClickListener {
    public final BottomToolbarRemoteControlFragment owner;

    public ToggleIndicatorClickListener(BottomToolbarRemoteControlFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        BottomToolbarRemoteControlFragment owner = this.owner;
        RemoteControlPresenter presenter = owner.getPresenter();
        RemoteControlBinding remoteControlBinding = presenter.getBinding();
        if (remoteControlBinding != null) {
            LinearLayout muteButton = remoteControlBinding.mute;
            if (muteButton != null) {
                muteButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
        }
        // The flag flips even with no binding or mute view; from true, one click sets false and a
        // second sets true again.
        presenter.setMicEnabled(!presenter.getMicEnabled());
    }
}
