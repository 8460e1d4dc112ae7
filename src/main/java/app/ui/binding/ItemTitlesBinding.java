package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradazo.remotedesktop.R;

public final class ItemTitlesBinding {
    public final LinearLayout rootView;
    public final TextView textViewLibDescription;
    public final TextView textViewLibName;

    /**
     * Both texts are TextViews, so swapping the arguments silently swaps description and name.
     */
    public ItemTitlesBinding(
            LinearLayout rootView,
            TextView textViewLibDescription,
            TextView textViewLibName) {
        this.rootView = rootView;
        this.textViewLibDescription = textViewLibDescription;
        this.textViewLibName = textViewLibName;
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
