package app.zalteza.ui;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles conditional click events in the control history list.
 * Updates the encryption icon when the listener reports the click as handled.
 * 
 * @param listener Callback that decides whether the click is handled
 */
public final class ConditionalClickListener implements View.OnClickListener {
    public final ZalteZaItemListener listener;
    public final ZalteZaViewHolder owner;

    public ConditionalClickListener(ZalteZaItemListener listener , ZalteZaViewHolder owner) {
        this.listener = listener;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // The icon updates only when onItemLongClick returns true. A null listener gives null and
        // a false result also fails the comparison, so both leave the icon unchanged.
        if (Intrinsics.areEqual(listener == null ? null : Boolean.valueOf(listener.onItemLongClick(owner.getModel() , owner.getBindingAdapterPosition())) , true)) {
            owner.updateEncryptionIcon();
        }
    }
}
