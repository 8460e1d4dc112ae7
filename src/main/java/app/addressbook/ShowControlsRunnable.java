/*
 * When run, recomputes the display size of the presenter's activity through the static
 * updateDisplaySize. It does nothing if the presenter no longer has an activity.
 */
package app.addressbook;

import com.bradazo.remotedesktop.activity.BroadcastImageActivity;

public final class ShowControlsRunnable implements Runnable {

    public final BroadcastImagePresenter presenter;

    public ShowControlsRunnable(final BroadcastImagePresenter broadcastImagePresenter) {
        this.presenter = broadcastImagePresenter;
    }

    @Override
    public final void run() {
        final BroadcastImagePresenter presenter = this.presenter;
        final BroadcastImageActivity activity = presenter.getActivity();
        if (activity != null) {
            BroadcastImageActivity.updateDisplaySize(activity);
        }
    }
}
