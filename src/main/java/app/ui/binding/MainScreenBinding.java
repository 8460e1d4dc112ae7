package app.ui.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Holds the main screen's views. bottomNavigationMeeting, imageView2, imageView3, textView3 and textView4
 * are accepted but not stored.
 */
public final class MainScreenBinding {
    public final CoordinatorLayout rootView;
    public final ImageView iconView;
    public final LinearLayout bodyLayout;
    public final LinearLayout listLayout;
    public final TextView titleText;
    public final TextView footerText;
    public final FloatingActionButton fab;
    public final ConstraintLayout footer;
    public final ConstraintLayout header;

    /**
     * Arguments must match this order exactly. Three ImageViews, four TextViews and two
     * ConstraintLayouts share types, so a swap compiles unnoticed.
     */
    public MainScreenBinding(
            CoordinatorLayout rootView,
            LinearLayout bottomNavigationMeeting,
            ConstraintLayout header,
            TextView titleText,
            LinearLayout bodyLayout,
            FloatingActionButton fab,
            ImageView imageView2,
            ImageView imageView3,
            ConstraintLayout footer,
            TextView footerText,
            LinearLayout listLayout,
            ImageView iconView,
            TextView textView3,
            TextView textView4) {
        this.rootView = rootView;
        this.header = header;
        this.titleText = titleText;
        this.bodyLayout = bodyLayout;
        this.fab = fab;
        this.footer = footer;
        this.footerText = footerText;
        this.listLayout = listLayout;
        this.iconView = iconView;
    }
}
