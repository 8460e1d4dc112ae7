package app.addressbook;

import androidx.lifecycle.Observer;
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
        // The listener hears the current destination right away, then later changes. A new
        // listener is added on every call.
        navController.addOnDestinationChangedListener(listener);
    }
}
