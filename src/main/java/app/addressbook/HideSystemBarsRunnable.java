/*
 * Hides the status and navigation bars around the broadcast image view pager when run, choosing
 * the platform API by SDK level.
 */
package app.addressbook;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.viewpager2.widget.ViewPager2;

import com.bradazo.remotedesktop.R;
import com.bradazo.remotedesktop.activity.BroadcastImageActivity;

public final class HideSystemBarsRunnable implements Runnable {

    public final BroadcastImageActivity activity;

    public HideSystemBarsRunnable(final BroadcastImageActivity broadcastImageActivity) {
        this.activity = broadcastImageActivity;
    }

    @Override
    public final void run() {
        final BroadcastImageActivity activity = this.activity;
        // From API 30, the window insets controller hides both bar types in one call. The
        // controller is reached through the view pager, which is cast to ViewPager2.
        if (Build.VERSION.SDK_INT >= 30) {
            final View viewPager = activity.findViewById(R.id.viewPager);
            final WindowInsetsController insetsController = ((ViewPager2) viewPager).getWindowInsetsController();
            // The controller is null when the view is not attached to a window, and the bars are
            // then left as they are.
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            }
        }
        else {
            final View viewPager = activity.findViewById(R.id.viewPager);
            // Below API 30 the legacy flags are used. Fullscreen and hide-navigation hide the
            // bars, the layout flags keep content from shifting, and immersive sticky lets a swipe
            // bring the bars back briefly.
            viewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }
}
