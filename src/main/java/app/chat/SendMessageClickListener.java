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
            SearchBinding binding = fragment.getBinding();
            Intrinsics.checkNotNull(binding);
            CharSequence text = binding.messageEditText.getText();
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
                SearchBinding binding1 = fragment.getBinding();
                Intrinsics.checkNotNull(binding1);
                String message = binding1.messageEditText.getText().toString();
                MessageCallback chatView = presenter.getListener();
                if (chatView != null) {
                    chatView.onMessageReceived(message);
                }
                // The input is cleared after its text is read, and this also happens when the listener
                // is null.
                SearchBinding binding2 = fragment.getBinding();
                Intrinsics.checkNotNull(binding2);
                binding2.messageEditText.setText("");
            }
        } catch (Exception e) {}
    }
}
