/*
 * Turns off the up arrow on the action bar of the presenter's activity when run. It does nothing
 * if the presenter has no activity or that activity has no support action bar, so it can be posted
 * without checking either first.
 */
package app.addressbook;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public final class DisableActionBarRunnable implements Runnable {

    public final BroadcastImagePresenter presenter;

    public DisableActionBarRunnable(final BroadcastImagePresenter broadcastImagePresenter) {
        this.presenter = broadcastImagePresenter;
    }

    @Override
    public final void run() {
        final BroadcastImagePresenter presenter = this.presenter;
        final AppCompatActivity activity = presenter.getActivity();
        if (activity != null) {
            final ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        }
    }
}
