/*
 * Collects the computer-info screen's views: bind resolves each id under the root, the constructor
 * copies twelve of them into public final fields, and getRoot returns the root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.bradazo.remotedesktop.R;

/**
 * Holds the details screen's views. encryptionKeyTitle, lastConnectionTitle, systemTitle and infoLayout are accepted
 * but not stored.
 */
public final class DetailsBinding {
    /**
     * The view passed to bind, cast to ConstraintLayout; getRoot hands it back.
     */
    public final ConstraintLayout rootView;
    /**
     * Filled from the buttonConnect id.
     */
    public final Button actionButton;
    /**
     * Filled from encryptionLayout, not from an id named detailsLayout.
     */
    public final LinearLayout detailsLayout;
    public final TextView textViewLastConnection;
    public final LinearLayout optionsLayout;
    public final TextView textViewSystem;
    public final TextView textViewNameOrId;
    /**
     * The comment's title label is kept, though the other section titles are dropped.
     */
    public final TextView textViewCommentTitle;
    public final TextView textViewEncryptionKey;
    /**
     * Filled from computerIdTitle.
     */
    public final TextView titleView;
    /**
     * Filled from switchEncryption.
     */
    public final SwitchMaterial toggle;
    public final TextView textViewComment;

    /**
     * Ten TextViews and three LinearLayouts arrive by position. The six textView labels at the end
     * must follow this order, or each label binds to its neighbour's view.
     */
    public DetailsBinding(
            ConstraintLayout rootView,
            Button actionButton,
            TextView titleView,
            TextView encryptionKeyTitle,
            LinearLayout detailsLayout,
            LinearLayout infoLayout,
            TextView lastConnectionTitle,
            LinearLayout optionsLayout,
            SwitchMaterial toggle,
            TextView systemTitle,
            TextView textViewComment,
            TextView textViewCommentTitle,
            TextView textViewEncryptionKey,
            TextView textViewLastConnection,
            TextView textViewNameOrId,
            TextView textViewSystem) {
        // Fields are set one to one from arguments with no null checks, so a missing id leaves its
        // field null.
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.titleView = titleView;
        this.detailsLayout = detailsLayout;
        this.optionsLayout = optionsLayout;
        this.toggle = toggle;
        this.textViewComment = textViewComment;
        this.textViewCommentTitle = textViewCommentTitle;
        this.textViewEncryptionKey = textViewEncryptionKey;
        this.textViewLastConnection = textViewLastConnection;
        this.textViewNameOrId = textViewNameOrId;
        this.textViewSystem = textViewSystem;
    }

    /**
     * Returns the stored root, the same view that was given to bind.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Looks the views up by id in fragment_computer_info, in the constructor's argument order.
     */
    public static DetailsBinding bind(View rootView) {
        // Passes sixteen lookups in the constructor's order; a root that is not a
        // ConstraintLayout, or an id bound to a different view class, throws ClassCastException
        // here.
        return new DetailsBinding(
                (ConstraintLayout) rootView,
                rootView.findViewById(R.id.buttonConnect),
                rootView.findViewById(R.id.computerIdTitle),
                rootView.findViewById(R.id.encryptionKeyTitle),
                rootView.findViewById(R.id.encryptionLayout),
                rootView.findViewById(R.id.infoLayout),
                rootView.findViewById(R.id.lastConnectionTitle),
                rootView.findViewById(R.id.optionsLayout),
                rootView.findViewById(R.id.switchEncryption),
                rootView.findViewById(R.id.systemTitle),
                rootView.findViewById(R.id.textViewComment),
                rootView.findViewById(R.id.textViewCommentTitle),
                rootView.findViewById(R.id.textViewEncryptionKey),
                rootView.findViewById(R.id.textViewLastConnection),
                rootView.findViewById(R.id.textViewNameOrId),
                rootView.findViewById(R.id.textViewSystem));
    }
}
