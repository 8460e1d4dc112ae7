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
    public final /* synthetic */ ZalteZaItemListener listener;
    public final /* synthetic */ ZalteZaViewHolder owner;

    public ConditionalClickListener(ZalteZaItemListener zalteZaItemListener , ZalteZaViewHolder zalteZaViewHolder) {
        this.listener = zalteZaItemListener;
        this.owner = zalteZaViewHolder;
    }

    @Override
    public final void onClick(View view) {
        ZalteZaItemListener zalteZaItemListener = this.listener;
        ZalteZaViewHolder zalteZaViewHolder = this.owner;
        Intrinsics.checkNotNullParameter(zalteZaViewHolder, "this$0");
        // The icon updates only when onItemLongClick returns true. A null listener gives null and
        // a false result also fails the comparison, so both leave the icon unchanged.
        if (Intrinsics.areEqual(zalteZaItemListener == null ? null : Boolean.valueOf(zalteZaItemListener.onItemLongClick(zalteZaViewHolder.getModel() , zalteZaViewHolder.getBindingAdapterPosition())) , (Object) true)) {
            zalteZaViewHolder.updateEncryptionIcon();
        }
    }
}
