/*
 * Hands the fragment's current view binding to its presenter when run, so the presenter can reach
 * the chat views.
 */
package app.chat;

public final class ChatBindRunnable implements Runnable {

    public final ChatFragment fragment;

    public ChatBindRunnable(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        ChatPresenter presenter = fragment.getPresenter();
        presenter.setBinding(fragment.getBinding());
    }
}
