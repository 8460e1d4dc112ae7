/*
 * Click listener that makes the toolbar's presenter collapse; the listener itself does nothing
 * else and reads no view state.
 */
package app.bottomtoolbar.remotecontrol;

import android.view.View;

public final class RefreshClickListener implements View.OnClickListener {
    public final BottomToolbarRemoteControlFragment owner;

    public RefreshClickListener(BottomToolbarRemoteControlFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        BottomToolbarRemoteControlFragment owner = this.owner;
        RemoteControlPresenter presenter = owner.getPresenter();
        presenter.collapse();
    }
}
