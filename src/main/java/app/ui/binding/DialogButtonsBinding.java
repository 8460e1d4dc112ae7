/*
 * Holds the dialog fragment's title, subtitle, container and two of its buttons: bind looks up
 * each id under the root and the constructor keeps them in public final fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bradazo.remotedesktop.R;

/**
 * Holds the dialog's views. buttonAnother is accepted but not stored.
 */
public final class DialogButtonsBinding {
    public final ConstraintLayout rootView;
    /**
     * Filled from buttonCancel.
     */
    public final Button cancelButton;
    public final LinearLayout dialogFragmentContainer;
    public final TextView dialogFragmentTitle;
    /**
     * Subtitle and title arrive subtitle first, the reverse of their field order.
     */
    public final TextView dialogFragmentSubtitle;
    /**
     * Filled from buttonOk.
     */
    public final Button confirmButton;

    /**
     * The three Button arguments come in a row, so a swap among buttonAnother, cancelButton and
     * confirmButton compiles but wires the wrong button.
     */
    public DialogButtonsBinding(
            ConstraintLayout rootView,
            Button buttonAnother,
            Button cancelButton,
            Button confirmButton,
            LinearLayout dialogFragmentContainer,
            TextView dialogFragmentSubtitle,
            TextView dialogFragmentTitle) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
        this.dialogFragmentContainer = dialogFragmentContainer;
        this.dialogFragmentSubtitle = dialogFragmentSubtitle;
        this.dialogFragmentTitle = dialogFragmentTitle;
    }

    /**
     * Looks the views up by id in dialog_fragment, in the constructor's argument order.
     */
    public static DialogButtonsBinding bind(View rootView) {
        // A root that is not a ConstraintLayout throws ClassCastException here.
        return new DialogButtonsBinding(
                (ConstraintLayout) rootView,
                rootView.findViewById(R.id.buttonAnother),
                rootView.findViewById(R.id.buttonCancel),
                rootView.findViewById(R.id.buttonOk),
                rootView.findViewById(R.id.dialogFragmentContainer),
                rootView.findViewById(R.id.dialogFragmentSubtitle),
                rootView.findViewById(R.id.dialogFragmentTitle));
    }
}
