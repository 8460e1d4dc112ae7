package app.ui.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Holds the remote-control toolbar's views. imageView2, imageView3, textView3 and textView4 are
 * accepted but not stored.
 */
public final class RemoteControlBinding {
    public final ConstraintLayout rootView;
    public final ConstraintLayout bottomToolbar;
    public final ConstraintLayout chat;
    public final TextView chatBadget;
    public final LinearLayout control;
    public final ImageView controlIcon;
    public final LinearLayout defaultLayout;
    public final LinearLayout exit;
    public final LinearLayout hide;
    public final ImageView collapseArrow;
    public final LinearLayout keyboard;
    public final ImageView micIcon;
    public final TextView monitorIndex;
    public final LinearLayout more;
    public final LinearLayout moreLayout;
    public final LinearLayout mute;
    public final LinearLayout options;
    public final LinearLayout quick;
    public final LinearLayout screen;
    public final LinearLayout showButton;
    public final ImageView expandArrow;
    public final LinearLayout showLayout;
    public final LinearLayout sound;
    public final ImageView soundIcon;
    public final LinearLayout upload;

    /**
     * Arguments follow the alphabetical order of the view ids; the root is passed twice, as
     * rootView and as bottomToolbar.
     */
    public RemoteControlBinding(
            ConstraintLayout rootView,
            ConstraintLayout bottomToolbar,
            ConstraintLayout chat,
            TextView chatBadget,
            LinearLayout control,
            ImageView controlIcon,
            LinearLayout defaultLayout,
            LinearLayout exit,
            LinearLayout hide,
            ImageView collapseArrow,
            ImageView imageView2,
            ImageView imageView3,
            LinearLayout keyboard,
            ImageView micIcon,
            TextView monitorIndex,
            LinearLayout more,
            LinearLayout moreLayout,
            LinearLayout mute,
            LinearLayout options,
            LinearLayout quick,
            LinearLayout screen,
            LinearLayout showButton,
            ImageView expandArrow,
            LinearLayout showLayout,
            LinearLayout sound,
            ImageView soundIcon,
            TextView textView3,
            TextView textView4,
            LinearLayout upload) {
        this.rootView = rootView;
        this.bottomToolbar = bottomToolbar;
        this.chat = chat;
        this.chatBadget = chatBadget;
        this.control = control;
        this.controlIcon = controlIcon;
        this.defaultLayout = defaultLayout;
        this.exit = exit;
        this.hide = hide;
        this.collapseArrow = collapseArrow;
        this.keyboard = keyboard;
        this.micIcon = micIcon;
        this.monitorIndex = monitorIndex;
        this.more = more;
        this.moreLayout = moreLayout;
        this.mute = mute;
        this.options = options;
        this.quick = quick;
        this.screen = screen;
        this.showButton = showButton;
        this.expandArrow = expandArrow;
        this.showLayout = showLayout;
        this.sound = sound;
        this.soundIcon = soundIcon;
        this.upload = upload;
    }
}
