/*
 * Click listener that calls expand() on the owning fragment's presenter, with no checks or
 * feedback of its own.
 */
package app.bottomtoolbar.remotecontrol;

import android.view.View;

public final class RestartClickListener implements View.OnClickListener {
    public final BottomToolbarRemoteControlFragment owner;

    public RestartClickListener(BottomToolbarRemoteControlFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        BottomToolbarRemoteControlFragment owner = this.owner;
        owner.getPresenter().expand();
    }
}
