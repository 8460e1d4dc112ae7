package app.bottomtoolbar.remotecontrol;

import android.view.View;
import android.widget.LinearLayout;

import app.ui.binding.RemoteControlBinding;

/**
 * Plays a key-press haptic, then asks the listener for the keyboard only while controlEnabled is
 * false.
 */
public final class ExpandClickListener implements View.OnClickListener {
    public final BottomToolbarRemoteControlFragment owner;

    public ExpandClickListener(BottomToolbarRemoteControlFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        BottomToolbarRemoteControlFragment owner = this.owner;
        RemoteControlPresenter presenter = owner.getPresenter();
        RemoteControlBinding remoteControlBinding = presenter.getBinding();
        if (remoteControlBinding != null) {
            LinearLayout linearLayout = remoteControlBinding.control;
            if (linearLayout != null) {
                // 1 is HapticFeedbackConstants.VIRTUAL_KEY. It plays even when the keyboard
                // request is skipped.
                linearLayout.performHapticFeedback(1);
            }
        }
        if (!presenter.isActive()) {
            RemoteControlPresenterActions remoteControlPresenterActions = presenter.getListener();
            if (remoteControlPresenterActions != null) {
                remoteControlPresenterActions.onKeyboard();
            }
        }
    }
}
