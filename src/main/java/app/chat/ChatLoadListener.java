package app.chat;

import app.ui.binding.SearchBinding;
import kotlin.jvm.internal.Intrinsics;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public final class ChatLoadListener implements KeyboardVisibilityEventListener {

    public final ChatFragment fragment;

    public ChatLoadListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    // Scrolls the message list when the flag is set and there are messages
    @Override
    public final void onVisibilityChanged(boolean flag) {
        if (flag && fragment.getAdapter().getMessages().size() > 0) {
            SearchBinding binding = fragment.getBinding();
            Intrinsics.checkNotNull(binding);
            // Passes the item count, not the last index: with 5 items this is 5, while the last
            // index is 4.
            binding.recyclerViewChat.smoothScrollToPosition(fragment.getAdapter().getMessages().size());
        }
    }
}
