package app.zalteza.ui;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles item click events in the control history list.
 * Passes the holder's model and position to the listener's item-click callback.
 * 
 * @param listener Callback for item click events
 */
public final class ItemClickListener implements View.OnClickListener {
    public final /* synthetic */ ZalteZaItemListener listener;
    public final /* synthetic */ ZalteZaViewHolder owner;

    public ItemClickListener(ZalteZaItemListener zalteZaItemListener , ZalteZaViewHolder zalteZaViewHolder) {
        this.listener = zalteZaItemListener;
        this.owner = zalteZaViewHolder;
    }

    @Override
    public final void onClick(View view) {
        ZalteZaItemListener zalteZaItemListener = this.listener;
        ZalteZaViewHolder zalteZaViewHolder = this.owner;
        Intrinsics.checkNotNullParameter(zalteZaViewHolder, "this$0");
        // A null listener makes the click a no-op. The model and f() are read at click time, not
        // when the listener was made, so a rebound holder reports its current values.
        if (zalteZaItemListener != null) {
            zalteZaItemListener.onItemClick(zalteZaViewHolder.getModel() , zalteZaViewHolder.getBindingAdapterPosition());
        }
    }
}
