package app.dialog;

import android.view.View;

/**
 * Every click calls fragment.cancel(), with no state check, so repeated clicks call it
 * again.
 */
public final class ClickRetryListener implements View.OnClickListener {

    public final ShowKeyboardFragment fragment;

    @Override
    public final void onClick(View view) {
        fragment.cancel();
    }

    public ClickRetryListener(ShowKeyboardFragment fragment) {
        this.fragment = fragment;
    }
}
