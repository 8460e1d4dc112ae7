package app.ui.binding;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Besides rootView, only toolbarLayout, searchInput, resultsList and emptyText are kept.
 * spareLayout and spareToolbar are dropped.
 */
public final class SearchBinding {
    public final ConstraintLayout rootView;
    public final EditText searchInput;
    public final RecyclerView resultsList;
    public final LinearLayout toolbarLayout;
    public final TextView emptyText;

    /**
     * Two ConstraintLayouts are passed, and rootView must come first.
     */
    public SearchBinding(
            ConstraintLayout rootView,
            LinearLayout toolbarLayout,
            ConstraintLayout spareLayout,
            EditText searchInput,
            RecyclerView resultsList,
            TextView emptyText,
            Toolbar spareToolbar) {
        this.rootView = rootView;
        this.toolbarLayout = toolbarLayout;
        this.searchInput = searchInput;
        this.resultsList = resultsList;
        this.emptyText = emptyText;
    }
}
