/*
 * Click listener that plays key haptic feedback on the control button, then asks the presenter's
 * listener to show the keyboard when the presenter is not active.
 */
package app.bottomtoolbar.remotecontrol;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.LinearLayout;

import app.ui.binding.RemoteControlBinding;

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
        // The binding and its control view may each be missing; either one turns the haptic step
        // into a no-op.
        if (remoteControlBinding != null) {
            LinearLayout controlButton = remoteControlBinding.control;
            if (controlButton != null) {
                // The haptic plays even when the keyboard request is skipped.
                controlButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
        }
        // When the presenter is active, or it has no listener, onKeyboard is not called at all.
        if (!presenter.isActive()) {
            RemoteControlPresenterActions listener = presenter.getListener();
            if (listener != null) {
                listener.onKeyboard();
            }
        }
    }
}
