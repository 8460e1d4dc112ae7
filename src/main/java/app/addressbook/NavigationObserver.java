package app.addressbook;

import androidx.lifecycle.Observer;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;

/**
 * When a NavController arrives, attaches a DestinationChangedListener to it.
 */
public final class NavigationObserver implements Observer {

    public final ConnectController controller;

    public NavigationObserver(final ConnectController connectController) {
        this.controller = connectController;
    }

    @Override
    public final void onChanged(final Object value) {
        final ConnectController controller = this.controller;
        final NavController navController = (NavController) value;
        final DestinationChangedListener listener = new DestinationChangedListener(controller);
        // Report the current destination right away, then subscribe for later changes.
        if (!navController.h_4.isEmpty()) {
            final NavBackStackEntry entry = navController.h_4.peekLast();
            listener.onDestinationChanged(navController, entry.m, entry.n);
        }
        // A new listener is added on every call.
        navController.l.add(listener);
    }
}
