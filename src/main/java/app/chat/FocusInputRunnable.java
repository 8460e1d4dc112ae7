/*
 * Moves keyboard focus to the chat message input when run, reading the binding from the presenter
 * at that moment. If the presenter has no binding yet or the input is absent, it does nothing.
 */
package app.chat;

import android.widget.EditText;

import app.ui.binding.SearchBinding;

public final class FocusInputRunnable implements Runnable {

    public final ChatPresenter presenter;

    public FocusInputRunnable(ChatPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        SearchBinding binding = presenter.getBinding();
        if (binding != null) {
            EditText messageInput = binding.messageEditText;
            if (messageInput != null) {
                messageInput.requestFocus();
            }
        }
    }
}
