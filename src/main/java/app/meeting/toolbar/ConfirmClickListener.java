/*
 * Forwards a click to the presenter's view callback as setControlState(true); the callback is read
 * at click time, and the click is dropped when it is null.
 */
package app.meeting.toolbar;

import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener {

    public final BottomToolbarMeetingPresenter presenter;

    public ConfirmClickListener(BottomToolbarMeetingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onClick(View view) {
        ToolbarCallback listener = presenter.getView();
        if (listener != null) {
            listener.setControlState(true);
        }
    }
}
