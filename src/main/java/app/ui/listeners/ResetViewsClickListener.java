/*
 * Click listener for a ConnectToFragment that acts first through its callback, then through its
 * loading binding.
 */
package app.ui.listeners;

import android.view.View;

import app.ui.binding.LoadingBinding;

import java.util.Objects;

/**
 * Sends an empty text change, then removes every view from the unattended-access container.
 */
public final class ResetViewsClickListener implements View.OnClickListener {
    public final ConnectToFragment owner;

    public ResetViewsClickListener(ConnectToFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        ConnectToFragment.Callback listener = owner.getListener();
        // With no callback the empty username is not sent, but the container below is still
        // emptied.
        if (listener != null) {
            listener.onUsernameConnect("");
        }
        LoadingBinding loadingBinding = owner.getBinding();
        // A null binding throws here, after the callback has already received the empty text.
        Objects.requireNonNull(loadingBinding);
        loadingBinding.containerUnattendedAccessLayout.removeAllViews();
    }
}
