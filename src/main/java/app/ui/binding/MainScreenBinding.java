/*
 * Stores the main screen's views in public final fields, filled only by the constructor; no lookup
 * happens here, so the caller must pass every view in parameter order.
 */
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
    public final ImageView soundIcon;
    public final LinearLayout exit;
    public final LinearLayout sound;
    public final TextView chatBadget;
    public final TextView peopleBadget;
    public final FloatingActionButton fab;
    public final ConstraintLayout people;
    public final ConstraintLayout chat;

    /**
     * Fourteen arguments with repeated types (four TextView, three ImageView and three
     * LinearLayout), so swapping two of one type compiles but binds the wrong view.
     */
    public MainScreenBinding(
            CoordinatorLayout rootView,
            LinearLayout bottomNavigationMeeting,
            ConstraintLayout chat,
            TextView chatBadget,
            LinearLayout exit,
            FloatingActionButton fab,
            ImageView imageView2,
            ImageView imageView3,
            ConstraintLayout people,
            TextView peopleBadget,
            LinearLayout sound,
            ImageView soundIcon,
            TextView textView3,
            TextView textView4) {
        // Nine arguments are kept, each in the field of the same name, and none is checked for
        // null.
        this.rootView = rootView;
        this.chat = chat;
        this.chatBadget = chatBadget;
        this.exit = exit;
        this.fab = fab;
        this.people = people;
        this.peopleBadget = peopleBadget;
        this.sound = sound;
        this.soundIcon = soundIcon;
    }
}
