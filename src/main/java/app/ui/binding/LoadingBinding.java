package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Keeps rootView, progressContainer and messageText only. The spare layout, progress bar and two
 * spare texts are dropped.
 */
public final class LoadingBinding {
    public final ConstraintLayout rootView;
    public final FrameLayout progressContainer;
    public final TextView messageText;

    /**
     * Three TextViews arrive by position, and only the middle one becomes messageText.
     */
    public LoadingBinding(
            ConstraintLayout rootView,
            ConstraintLayout constraintLayoutLoading,
            FrameLayout progressContainer,
            ProgressBar spareProgressBar,
            TextView spareText,
            TextView messageText,
            TextView textViewConnectionStatus) {
        this.rootView = rootView;
        this.progressContainer = progressContainer;
        this.messageText = messageText;
    }
}
