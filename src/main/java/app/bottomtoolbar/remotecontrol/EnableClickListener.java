/*
 * Click listener that asks the presenter's action listener to turn the control state on.
 */
package app.bottomtoolbar.remotecontrol;

import android.view.View;

public final class EnableClickListener implements View.OnClickListener {
    public final BottomToolbarRemoteControlFragment owner;

    public EnableClickListener(BottomToolbarRemoteControlFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        BottomToolbarRemoteControlFragment owner = this.owner;
        RemoteControlPresenterActions listener = owner.getPresenter().getListener();
        // A null listener makes the click do nothing; no state is changed locally.
        if (listener != null) {
            listener.setControlState(true);
        }
    }
}
