/*
 * When run, shows the support action bar of the given broadcast image activity. It does nothing if
 * that activity has no action bar.
 */
package app.addressbook;

import androidx.appcompat.app.ActionBar;

import com.bradazo.remotedesktop.activity.BroadcastImageActivity;

public final class HideActionBarRunnable implements Runnable {

    public final BroadcastImageActivity activity;

    public HideActionBarRunnable(final BroadcastImageActivity broadcastImageActivity) {
        this.activity = broadcastImageActivity;
    }

    @Override
    public final void run() {
        final BroadcastImageActivity activity = this.activity;
        final ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }
}
