/*
 * Binds a chat screen's input and message list: bind resolves each id under the root and passes
 * the views positionally to the constructor, which keeps them in public final fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bradazo.remotedesktop.R;

/**
 * Besides rootView, only buttonSendMessage, messageEditText, recyclerViewChat and
 * textViewIsTyping are kept. constraintLayoutInput and toolbarWithBackArrow are dropped.
 */
public final class SearchBinding {
    public final ConstraintLayout rootView;
    /**
     * Filled from the editTextMessage id, not from messageEditText.
     */
    public final EditText messageEditText;
    public final RecyclerView recyclerViewChat;
    /**
     * The send control is held as a LinearLayout, not a Button.
     */
    public final LinearLayout buttonSendMessage;
    public final TextView textViewIsTyping;

    /**
     * rootView and constraintLayoutInput share a type, so swapping them compiles but stores the
     * wrong root.
     */
    public SearchBinding(
            ConstraintLayout rootView,
            LinearLayout buttonSendMessage,
            ConstraintLayout constraintLayoutInput,
            EditText messageEditText,
            RecyclerView recyclerViewChat,
            TextView textViewIsTyping,
            Toolbar toolbarWithBackArrow) {
        this.rootView = rootView;
        this.buttonSendMessage = buttonSendMessage;
        this.messageEditText = messageEditText;
        this.recyclerViewChat = recyclerViewChat;
        this.textViewIsTyping = textViewIsTyping;
    }

    /**
     * Looks the views up by id in the chat layout, whose root must be a ConstraintLayout.
     */
    public static SearchBinding bind(View rootView) {
        // Each findViewById result is cast to its parameter type, so an id tied to another view
        // class throws ClassCastException; a missing id yields null.
        return new SearchBinding(
                (ConstraintLayout) rootView,
                rootView.findViewById(R.id.buttonSendMessage),
                rootView.findViewById(R.id.constraintLayoutInput),
                rootView.findViewById(R.id.editTextMessage),
                rootView.findViewById(R.id.recyclerViewChat),
                rootView.findViewById(R.id.textViewIsTyping),
                rootView.findViewById(R.id.toolbarWithBackArrow));
    }
}
