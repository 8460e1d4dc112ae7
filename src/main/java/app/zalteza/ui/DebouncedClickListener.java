package app.zalteza.ui;

import android.view.View;

/**
 * Handles debounced click events in the control history list.
 * Prevents multiple rapid clicks by implementing a 1-second debounce.
 * 
 * @param listener Callback for info click events
 */
public final class DebouncedClickListener implements View.OnClickListener {
    public final ZalteZaItemListener listener;
    public final ZalteZaViewHolder owner;

    public DebouncedClickListener(ZalteZaViewHolder owner , ZalteZaItemListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        // isDebouncing is the debounce flag here: while it is true, clicks are dropped without calling
        // the listener.
        if (!owner.isDebouncing()) {
            owner.setDebouncing(true);
            // Any pending post is removed first so only one debounceReset is queued, running 1000
            // ms after the latest accepted click.
            owner.getHandler().removeCallbacks(owner.getDebounceReset());
            owner.getHandler().postDelayed(owner.getDebounceReset() , 1000);
            // The flag is set even with a null listener, so the 1 s window applies anyway.
            if (listener != null) {
                listener.onInfoClick(owner.getModel());
            }
        }
    }
}
