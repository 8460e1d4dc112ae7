package app.dialog;

import android.view.View;

/**
 * Every click calls fragment.submit(), with no state check, so repeated clicks call it
 * again.
 */
public final class ClickSubmitListener implements View.OnClickListener {
    public final ShowKeyboardFragment fragment;

    @Override
    public final void onClick(View view) {
        fragment.submit();
    }

    public ClickSubmitListener(ShowKeyboardFragment fragment) {
        this.fragment = fragment;
    }
}
