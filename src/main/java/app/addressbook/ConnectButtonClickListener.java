/*
 * Handles a tap on the connect button by giving haptic feedback and hiding the soft keyboard if
 * the presenter's activity has a focused view. It then posts a RefreshRunnable for the presenter
 * on the connect button after a short delay. When the main activity has no presenter, only the
 * haptic feedback happens.
 */
package app.addressbook;

import android.app.Activity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageButton;

import app.common.util.CoroutineHelpers;
import app.core.CoreServiceSingleton;
import com.bradazo.remotedesktop.R;
import com.bradazo.remotedesktop.activity.MainActivity;

import java.util.Objects;

public final class ConnectButtonClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public ConnectButtonClickListener(final MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(final View view) {
        final MainActivity mainActivity = this.activity;
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        final ConnectController presenter = mainActivity.getPresenter();
        if (presenter != null) {
            final Activity activity = presenter.activity;
            if (activity != null) {
                final View currentFocus = activity.getCurrentFocus();
                if (currentFocus != null) {
                    final CoreServiceSingleton coreService = CoreServiceSingleton.getInstance();
                    Objects.requireNonNull(coreService);
                    coreService.hideSoftKeyboard(currentFocus);
                }
            }
            // The delay is 24 ms, or 150 ms on a large screen. If the screen check throws
            // NullPointerException, the exception is swallowed and 24 ms is kept.
            long delay = 24L;
            try {
                if (CoroutineHelpers.isLargeScreen(presenter.activity)) {
                    delay = 150L;
                }
            }
            catch (NullPointerException ex) {}
            if (activity != null) {
                final ImageButton imageButton = activity.findViewById(R.id.buttonConnect);
                if (imageButton != null) {
                    // The runnable is queued only when the button is found in the presenter's
                    // activity; otherwise no refresh happens.
                    imageButton.postDelayed(new RefreshRunnable(presenter), delay);
                }
            }
        }
    }
}
