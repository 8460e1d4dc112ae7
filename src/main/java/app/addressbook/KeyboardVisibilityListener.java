/*
 * Matches fullscreen mode to the soft keyboard on the broadcast image screen. When the keyboard
 * hides, fullscreen is entered again unless the presenter's fragment is visible, and the keyboard
 * interceptor's edit text loses focus. When the keyboard shows, fullscreen is exited. In both
 * cases a ShowControlsRunnable is posted 500 ms later to refresh the display size.
 */
package app.addressbook;

import android.os.Handler;

import com.bradazo.remotedesktop.activity.BroadcastImageActivity;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public final class KeyboardVisibilityListener implements KeyboardVisibilityEventListener {

    public final BroadcastImagePresenter presenter;

    public KeyboardVisibilityListener(final BroadcastImagePresenter broadcastImagePresenter) {
        this.presenter = broadcastImagePresenter;
    }

    @Override
    public final void onVisibilityChanged(final boolean isVisible) {
        final BroadcastImagePresenter presenter = this.presenter;
        if (!isVisible) {
            if (!presenter.getFragmentVisible()) {
                final BroadcastImageActivity activity = presenter.getActivity();
                if (activity != null) {
                    activity.enterFullscreenMode();
                }
            }
            // Focus is cleared even when fullscreen is skipped because the fragment is visible.
            presenter.getOrCreateKeyboardInterceptor().getEditText().clearFocus();
        }
        else {
            final BroadcastImageActivity activity = presenter.getActivity();
            if (activity != null) {
                activity.exitFullscreenMode();
            }
        }
        new Handler().postDelayed(new ShowControlsRunnable(presenter), 500L);
    }
}
