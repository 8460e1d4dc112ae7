package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradazo.remotedesktop.R;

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

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Looks the views up by id in fragment_about_third_party, in the constructor's argument order.
     */
    public static ItemTitlesBinding bind(View rootView) {
        return new ItemTitlesBinding(
                (LinearLayout) rootView,
                rootView.findViewById(R.id.textViewLibDescription),
                rootView.findViewById(R.id.textViewLibName));
    }
}
