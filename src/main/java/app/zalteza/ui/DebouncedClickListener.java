package app.zalteza.ui;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles debounced click events in the control history list.
 * Prevents multiple rapid clicks by implementing a 1-second debounce.
 * 
 * @param listener Callback for info click events
 */
public final class DebouncedClickListener implements View.OnClickListener {
    public final /* synthetic */ ZalteZaItemListener listener;
    public final /* synthetic */ ZalteZaViewHolder owner;

    public DebouncedClickListener(ZalteZaViewHolder zalteZaViewHolder , ZalteZaItemListener zalteZaItemListener) {
        this.owner = zalteZaViewHolder;
        this.listener = zalteZaItemListener;
    }

    @Override
    public final void onClick(View view) {
        ZalteZaViewHolder zalteZaViewHolder = this.owner;
        ZalteZaItemListener zalteZaItemListener = this.listener;
        Intrinsics.checkNotNullParameter(zalteZaViewHolder, "this$0");
        // isBound is the debounce flag here: while it is true, clicks are dropped without calling
        // the listener.
        if (!zalteZaViewHolder.isBound()) {
            zalteZaViewHolder.setBound(true);
            // Any pending post is removed first so only one hintRunnable is queued, running 1000
            // ms after the latest accepted click.
            zalteZaViewHolder.getHandler().removeCallbacks(zalteZaViewHolder.getHintRunnable());
            zalteZaViewHolder.getHandler().postDelayed(zalteZaViewHolder.getHintRunnable() , 1000);
            // The flag is set even with a null listener, so the 1 s window applies anyway.
            if (zalteZaItemListener != null) {
                zalteZaItemListener.onInfoClick(zalteZaViewHolder.getModel());
            }
        }
    }
}
