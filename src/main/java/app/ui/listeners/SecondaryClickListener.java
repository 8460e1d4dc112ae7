package app.ui.listeners;

import android.view.View;

/**
 * Calls the connect listener's onConnectRequested, just as the primary click does. The click is ignored
 * while the listener is null.
 */
public final class SecondaryClickListener implements View.OnClickListener {
    public final ConnectToFragment owner;

    public SecondaryClickListener(ConnectToFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        ConnectToFragment.Callback connectListener = owner.getListener();
        if (connectListener != null) {
            connectListener.onConnectRequested();
        }
    }
}
