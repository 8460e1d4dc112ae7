/*
 * Runnable that, when run, calls refresh() on the ConnectController it was built with.
 */
package app.addressbook;

public final class RefreshRunnable implements Runnable {
    public final ConnectController owner;

    public RefreshRunnable(ConnectController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ConnectController owner = this.owner;
        owner.refresh();
    }
}
