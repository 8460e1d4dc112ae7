/*
 * Triggers a refresh on the fragment's presenter when run; the presenter is looked up at run time,
 * not at construction.
 */
package app.chat;

public final class ChatRefreshRunnable implements Runnable {

    public final ChatFragment fragment;

    public ChatRefreshRunnable(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.getPresenter().refresh();
    }
}
