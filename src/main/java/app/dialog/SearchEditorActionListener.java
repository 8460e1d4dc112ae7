package app.dialog;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * On the Done action it calls fragment.submit(), which submits. Every other action ID is
 * ignored.
 */
public final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    public final TwoFactorFragment fragment;

    @Override
    public final boolean onEditorAction(
            TextView view,
            int actionId,
            KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            fragment.submit();
        }
        // Returns false even after submitting, so the event is not reported as consumed and
        // default handling still runs.
        return false;
    }

    public SearchEditorActionListener(TwoFactorFragment fragment) {
        this.fragment = fragment;
    }
}
