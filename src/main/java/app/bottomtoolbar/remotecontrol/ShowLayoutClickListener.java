/*
 * Click listener that plays key haptic feedback on the upload button when the binding has one,
 * then calls onMore on the presenter's listener.
 */
package app.bottomtoolbar.remotecontrol;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.LinearLayout;

import app.ui.binding.RemoteControlBinding;

public final class ShowLayoutClickListener implements View.OnClickListener {
    public final BottomToolbarRemoteControlFragment owner;

    public ShowLayoutClickListener(BottomToolbarRemoteControlFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        BottomToolbarRemoteControlFragment owner = this.owner;
        RemoteControlPresenter presenter = owner.getPresenter();
        RemoteControlBinding remoteControlBinding = presenter.getBinding();
        if (remoteControlBinding != null) {
            LinearLayout uploadButton = remoteControlBinding.upload;
            if (uploadButton != null) {
                uploadButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
        }
        // The listener is notified even when the binding or upload view is missing; only the
        // haptic depends on the views.
        RemoteControlPresenterActions listener = presenter.getListener();
        if (listener != null) {
            listener.onMore();
        }
    }
}
