/*
 * Click listener that passes the click to onScreen on the presenter's listener; when no listener
 * is set the click is dropped.
 */
package app.bottomtoolbar.remotecontrol;

import android.view.View;

public final class StopClickListener implements View.OnClickListener {
    public final BottomToolbarRemoteControlFragment owner;

    public StopClickListener(BottomToolbarRemoteControlFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        BottomToolbarRemoteControlFragment owner = this.owner;
        RemoteControlPresenterActions listener = owner.getPresenter().getListener();
        if (listener != null) {
            listener.onScreen();
        }
    }
}
