package app.chat;

import app.ui.binding.SearchBinding;

public final class ChatLoadListener implements l.a.a.a.c {

    public final ChatFragment fragment;

    public ChatLoadListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    // Scrolls the message list when the flag is set and there are messages
    @Override
    public final void a(boolean flag) {
        if (flag && fragment.adapter.items.size() > 0) {
            SearchBinding binding = fragment.binding;
            j.m.b.g_2.b(binding);
            // Passes the item count, not the last index: with 5 items this is 5, while the last
            // index is 4.
            binding.messagesList.p0(fragment.adapter.items.size());
        }
    }
}
