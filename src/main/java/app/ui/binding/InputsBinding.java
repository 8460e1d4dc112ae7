/*
 * Keeps only the root ConstraintLayout; the two input layouts and two edit texts passed to the
 * constructor are dropped, so no field of this object returns them.
 */
package app.ui.binding;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class InputsBinding {
    public final ConstraintLayout rootView;

    public InputsBinding(
            ConstraintLayout rootView,
            TextInputLayout computerIdLayout,
            TextInputLayout contactNameLayout,
            TextInputEditText textInputComputerId,
            TextInputEditText textInputContactName) {
        this.rootView = rootView;
    }
}
