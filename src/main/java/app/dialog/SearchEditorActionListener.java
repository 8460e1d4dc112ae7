package app.dialog;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * On the Done action it calls fragment.setupEditText(), which submits. Every other action ID is
 * ignored.
 */
public final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    public final TwoFactorFragment fragment;

    @Override
    public final boolean onEditorAction(
            TextView view,
            int actionId,
            KeyEvent event) {
        TwoFactorFragment fragment = this.fragment;
        int i = TwoFactorFragment.NO_FLAGS;
        // 6 is EditorInfo.IME_ACTION_DONE
        if (actionId == 6) {
            fragment.setupEditText();
        }
        // Returns false even after submitting, so the event is not reported as consumed and
        // default handling still runs.
        return false;
    }

    public SearchEditorActionListener(TwoFactorFragment fragment) {
        this.fragment = fragment;
    }
}
