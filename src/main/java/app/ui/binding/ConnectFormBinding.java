/*
 * Gathers the address-book form's views into one object: bind finds each by id under the root and
 * hands them positionally to the constructor, which copies the kept ones into public final fields
 * for callers to use.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.bradazo.remotedesktop.R;

/**
 * Holds the connect form's views. It keeps nine of the twelve views passed in; commentLayout,
 * computerIdLayout and constraintLayoutForm are not stored.
 */
public final class ConnectFormBinding {
    /**
     * The view given to bind, cast there; a root of another type throws ClassCastException in
     * bind.
     */
    public final ConstraintLayout rootView;
    /**
     * Filled from the buttonSave id.
     */
    public final Button actionButton;
    public final TextInputLayout contactNameLayout;
    public final TextInputEditText textInputComment;
    /**
     * Filled from frameLayoutAdvanced.
     */
    public final FrameLayout frame;
    public final SwitchMaterial switchUseEncryption;
    /**
     * Filled from addressBookToolbar.
     */
    public final Toolbar toolbar;
    public final TextInputEditText textInputComputerId;
    public final TextInputEditText textInputContactName;

    /**
     * Arguments are positional and several share a type, such as the three TextInputEditText
     * values, so a swap compiles but stores the wrong view.
     */
    public ConnectFormBinding(
            ConstraintLayout rootView,
            Toolbar toolbar,
            Button actionButton,
            TextInputLayout commentLayout,
            TextInputLayout computerIdLayout,
            ConstraintLayout constraintLayoutForm,
            TextInputLayout contactNameLayout,
            FrameLayout frame,
            SwitchMaterial switchUseEncryption,
            TextInputEditText textInputComment,
            TextInputEditText textInputComputerId,
            TextInputEditText textInputContactName) {
        // Views are stored as given; an id that findViewById could not find leaves its field null.
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.actionButton = actionButton;
        this.contactNameLayout = contactNameLayout;
        this.frame = frame;
        this.switchUseEncryption = switchUseEncryption;
        this.textInputComment = textInputComment;
        this.textInputComputerId = textInputComputerId;
        this.textInputContactName = textInputContactName;
    }

    /**
     * Looks the views up by id in activity_address_book, in the constructor's argument order.
     */
    public static ConnectFormBinding bind(View rootView) {
        // Each findViewById result is cast to the parameter type, so an id tied to another view
        // class fails with ClassCastException here.
        return new ConnectFormBinding(
                (ConstraintLayout) rootView,
                rootView.findViewById(R.id.addressBookToolbar),
                rootView.findViewById(R.id.buttonSave),
                rootView.findViewById(R.id.commentLayout),
                rootView.findViewById(R.id.computerIdLayout),
                rootView.findViewById(R.id.constraintLayoutForm),
                rootView.findViewById(R.id.contactNameLayout),
                rootView.findViewById(R.id.frameLayoutAdvanced),
                rootView.findViewById(R.id.switchUseEncryption),
                rootView.findViewById(R.id.textInputComment),
                rootView.findViewById(R.id.textInputComputerId),
                rootView.findViewById(R.id.textInputContactName));
    }
}
