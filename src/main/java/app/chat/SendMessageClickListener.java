/*
 * Handles the send button: when the message input holds text, it passes that text to the
 * presenter's listener and empties the input. Any exception thrown along the way is swallowed, so
 * a click without a binding or presenter simply does nothing.
 */
package app.chat;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class SendMessageClickListener implements View.OnClickListener {

    public final ChatFragment fragment;

    public SendMessageClickListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        try {
            CharSequence text = fragment.getBinding().messageEditText.getText();
            Boolean isEmpty;
            if (text == null) {
                isEmpty = null;
            } else {
                isEmpty = text.length() == 0;
            }
            // A null text makes checkNotNull throw, which the catch below absorbs, so nothing is
            // sent.
            Intrinsics.checkNotNull(isEmpty);
            // Empty input stops here, without notifying the listener or clearing the field.
            if (!isEmpty) {
                ChatPresenter presenter = fragment.getPresenter();
                String message = fragment.getBinding().messageEditText.getText().toString();
                MessageCallback listener = presenter.getListener();
                if (listener != null) {
                    listener.onMessageReceived(message);
                }
                // The input is cleared after its text is read, and this also happens when the listener
                // is null.
                fragment.getBinding().messageEditText.setText("");
            }
        } catch (Exception e) {}
    }
}
