package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Keeps rootView, containerUnattendedAccessLayout and textViewConnectID only. The spare layout, progress bar and two
 * spare texts are dropped.
 */
public final class LoadingBinding {
    public final ConstraintLayout rootView;
    public final FrameLayout containerUnattendedAccessLayout;
    public final TextView textViewConnectID;

    /**
     * Three TextViews arrive by position, and only the middle one becomes textViewConnectID.
     */
    public LoadingBinding(
            ConstraintLayout rootView,
            ConstraintLayout constraintLayoutLoading,
            FrameLayout containerUnattendedAccessLayout,
            ProgressBar spareProgressBar,
            TextView spareText,
            TextView textViewConnectID,
            TextView textViewConnectionStatus) {
        this.rootView = rootView;
        this.containerUnattendedAccessLayout = containerUnattendedAccessLayout;
        this.textViewConnectID = textViewConnectID;
    }
}
