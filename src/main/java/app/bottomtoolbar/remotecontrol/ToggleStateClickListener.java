package app.bottomtoolbar.remotecontrol;

import android.view.View;
import android.widget.LinearLayout;

import app.ui.binding.RemoteControlBinding;

/**
 * Sound button: plays a key-press haptic, then flips the presenter's sound flag.
 */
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
            LinearLayout linearLayout = remoteControlBinding.sound;
            if (linearLayout != null) {
                linearLayout.performHapticFeedback(1);
            }
        }
        // Passes the inverse of the current value, e.g. true becomes false, so two clicks restore
        // the start state.
        presenter.setSoundEnabled(!presenter.getSoundEnabled());
    }
}
