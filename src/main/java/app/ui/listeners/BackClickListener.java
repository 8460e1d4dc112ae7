/*
 * Click listener that asks the owner's activity to handle a back press, and ignores the click when
 * the fragment has no activity.
 */
package app.ui.listeners;

import android.view.View;

import androidx.activity.ComponentActivity;

public final class BackClickListener implements View.OnClickListener {
    public final HostFragment owner;

    public BackClickListener(HostFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        ComponentActivity activity = owner.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
