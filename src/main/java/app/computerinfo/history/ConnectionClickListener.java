/*
 * On click, reports the fragment's current model to the activity bridge through onHistoryChanged;
 * the model may be null and is passed as it is. Without a bridge the click is ignored.
 */
package app.computerinfo.history;

import android.view.View;

import com.bradazo.remotedesktop.fragments.computerInfoFragment.ComputerInfoFragment;

public final class ConnectionClickListener implements View.OnClickListener {

    public final ComputerInfoFragment fragment;

    public ConnectionClickListener(ComputerInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        HistoryCallback listener = fragment.getActivityBridge();
        if (listener != null) {
            listener.onHistoryChanged(fragment.getCurrentModel());
        }
    }
}
