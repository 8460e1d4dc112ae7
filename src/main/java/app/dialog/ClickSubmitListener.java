package app.dialog;

import android.view.View;

/**
 * Every click calls fragment.setupEditText(), with no state check, so repeated clicks call it
 * again.
 */
public final class ClickSubmitListener implements View.OnClickListener {
    public final ShowKeyboardFragment fragment;

    @Override
    public final void onClick(View view) {
        ShowKeyboardFragment fragment = this.fragment;

        int i = ShowKeyboardFragment.DEFAULT_CODE;
        fragment.setupEditText();
    }

    public ClickSubmitListener(ShowKeyboardFragment fragment) {
        this.fragment = fragment;
    }
}
