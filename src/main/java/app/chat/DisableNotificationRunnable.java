/*
 * Turns off the chat typing notification through the core service's client control bridge; a
 * shared stateless instance is exposed as INSTANCE.
 */
package app.chat;

import app.core.CoreServiceSingleton;

public final class DisableNotificationRunnable implements Runnable {
    public static final DisableNotificationRunnable INSTANCE = new DisableNotificationRunnable();

    @Override
    public final void run() {
        CoreServiceSingleton.getInstance().getClientControlBridge().chatTypeNotification(false);
    }
}
