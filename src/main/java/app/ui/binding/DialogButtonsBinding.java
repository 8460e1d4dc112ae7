package app.ui.binding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Holds the dialog's views. spareButton is accepted but not stored.
 */
public final class DialogButtonsBinding {
    public final ConstraintLayout rootView;
    public final Button cancelButton;
    public final LinearLayout buttonBar;
    public final TextView messageText;
    public final TextView titleText;
    public final Button confirmButton;

    /**
     * Three Buttons come in a row, so their argument order alone decides which one is cancel and
     * which is confirm.
     */
    public DialogButtonsBinding(
            ConstraintLayout rootView,
            Button spareButton,
            Button cancelButton,
            Button confirmButton,
            LinearLayout buttonBar,
            TextView titleText,
            TextView messageText) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
        this.buttonBar = buttonBar;
        this.titleText = titleText;
        this.messageText = messageText;
    }
}
