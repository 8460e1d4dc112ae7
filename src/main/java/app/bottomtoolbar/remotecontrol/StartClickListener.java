/*
 * Click listener that forwards the click to the presenter listener's onShowMenu, doing nothing
 * when no listener is set.
 */
package app.bottomtoolbar.remotecontrol;

import android.view.View;

public final class StartClickListener implements View.OnClickListener {
    public final BottomToolbarRemoteControlFragment owner;

    public StartClickListener(BottomToolbarRemoteControlFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        BottomToolbarRemoteControlFragment owner = this.owner;
        RemoteControlPresenterActions listener = owner.getPresenter().getListener();
        if (listener != null) {
            listener.onShowMenu();
        }
    }
}
