/*
 * Click listener for a ConnectToFragment that acts first through its callback, then through its
 * loading binding.
 */
package app.ui.listeners;

import android.view.View;

import app.ui.binding.LoadingBinding;

import java.util.Objects;

/**
 * Resets the text to empty, then removes all unattended-access views.
 */
public final class ClearViewsClickListener implements View.OnClickListener {
    public final ConnectToFragment owner;

    public ClearViewsClickListener(ConnectToFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        ConnectToFragment.Callback listener = owner.getListener();
        // Without a callback the username step is skipped, but the container is still cleared.
        if (listener != null) {
            listener.onUsernameConnect("");
        }
        LoadingBinding loadingBinding = owner.getBinding();
        // A null binding throws here, after the callback has already been told.
        Objects.requireNonNull(loadingBinding);
        loadingBinding.containerUnattendedAccessLayout.removeAllViews();
    }
}
