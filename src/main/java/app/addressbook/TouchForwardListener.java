/*
 * Passes every touch on its view to the broadcast image presenter, with null in place of the view.
 */
package app.addressbook;

import android.view.MotionEvent;
import android.view.View;

import com.bradazo.remotedesktop.activity.BroadcastImageActivity;

public final class TouchForwardListener implements View.OnTouchListener {

    public final BroadcastImageActivity activity;

    public TouchForwardListener(final BroadcastImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        final BroadcastImageActivity activity = this.activity;
        final BroadcastImagePresenter presenter = activity.getPresenter();
        if (presenter != null) {
            presenter.onTouch(null, motionEvent);
        }
        // True is returned even when there is no presenter, so the view always consumes the touch
        // and the event goes no further.
        return true;
    }
}
