package app.chat;

import android.view.View;

import app.ui.binding.SearchBinding;
import kotlin.jvm.internal.Intrinsics;

public final class SendMessageClickListener implements View.OnClickListener {

    public final ChatFragment fragment;

    public SendMessageClickListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        // Any exception ends the click with nothing reported; text is kept if it happens before
        // the clear.
        try {
            SearchBinding binding = fragment.binding;
            Intrinsics.checkNotNull(binding);
            CharSequence text = binding.messageInput.getText();
            Boolean isEmpty;
            if (text == null) {
                isEmpty = null;
            } else {
                isEmpty = text.length() == 0;
            }
            Intrinsics.checkNotNull(isEmpty);
            // Empty input sends nothing and leaves the field as it is.
            if (!isEmpty) {
                ChatPresenter presenter = fragment.getPresenter();
                SearchBinding binding1 = fragment.binding;
                Intrinsics.checkNotNull(binding1);
                String message = binding1.messageInput.getText().toString();
                ChatView chatView = presenter.view;
                if (chatView != null) {
                    chatView.sendMessage(message);
                }
                // The input is cleared after its text is read, and this also happens when the view
                // is null.
                SearchBinding binding2 = fragment.binding;
                Intrinsics.checkNotNull(binding2);
                binding2.messageInput.setText("");
            }
        } catch (Exception e) {}
    }
}
