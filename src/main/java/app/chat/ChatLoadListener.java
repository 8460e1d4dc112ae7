/*
 * Reacts to soft keyboard visibility changes on the chat screen by scrolling the message list
 * toward its end when the keyboard opens.
 */
package app.chat;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public final class ChatLoadListener implements KeyboardVisibilityEventListener {

    public final ChatFragment fragment;

    public ChatLoadListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    // Scrolls the message list when the keyboard opens and there are messages
    @Override
    public final void onVisibilityChanged(boolean isOpen) {
        if (isOpen && fragment.getAdapter().getMessages().size() > 0) {
            // The target position is the adapter's message count, e.g. position 3 for three
            // messages.
            fragment.getBinding().recyclerViewChat.smoothScrollToPosition(fragment.getAdapter().getMessages().size());
        }
    }
}
