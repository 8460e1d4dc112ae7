/*
 * Click listener that asks the owner's connect callback to start a connection, ignoring clicks
 * while no callback is set.
 */
package app.ui.listeners;

import android.view.View;

public final class PrimaryClickListener implements View.OnClickListener {
    public final ConnectToFragment owner;

    public PrimaryClickListener(ConnectToFragment owner) {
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
