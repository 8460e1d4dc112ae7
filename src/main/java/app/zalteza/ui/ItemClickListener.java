package app.zalteza.ui;

import android.view.View;

/**
 * Handles item click events in the control history list.
 * Passes the holder's model and position to the listener's item-click callback.
 * 
 * @param listener Callback for item click events
 */
public final class ItemClickListener implements View.OnClickListener {
    public final ZalteZaItemListener listener;
    public final ZalteZaViewHolder owner;

    public ItemClickListener(ZalteZaItemListener listener , ZalteZaViewHolder owner) {
        this.listener = listener;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // A null listener makes the click a no-op. The model and position are read at click time, not
        // when the listener was made, so a rebound holder reports its current values.
        if (listener != null) {
            listener.onItemClick(owner.getModel() , owner.getBindingAdapterPosition());
        }
    }
}
