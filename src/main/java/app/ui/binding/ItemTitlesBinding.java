package app.ui.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemTitlesBinding {
    public final LinearLayout rootView;
    public final TextView primaryText;
    public final TextView secondaryText;

    /**
     * Both texts are TextViews, so swapping the arguments silently swaps primary and secondary.
     */
    public ItemTitlesBinding(
            LinearLayout rootView,
            TextView primaryText,
            TextView secondaryText) {
        this.rootView = rootView;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }
}
