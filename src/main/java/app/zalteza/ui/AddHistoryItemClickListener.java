package app.zalteza.ui;

import android.view.View;

import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel;

/**
 * Handles adding items back to the history list.
 * Starts a background job for the item and reinserts it into the adapter.
 * 
 * @param item The ZalteZaModel item to add back
 * @param owner The HistoryDeleteSwipeCallback managing the adapter
 * @param position The position to restore the item at
 */
public final class AddHistoryItemClickListener implements View.OnClickListener {
    public final ZalteZaModel item;
    public final int position;
    public final HistoryDeleteSwipeCallback owner;

    public AddHistoryItemClickListener(ZalteZaModel item , HistoryDeleteSwipeCallback owner , int position) {
        this.item = item;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // A null model or a null adapter makes the click do nothing: no job is launched and the
        // list is unchanged.
        if (item != null) {
            ZalteZaAdapter adapter = owner.getAdapter();
            if (adapter != null) {
                // The job is not awaited; the list below is updated right away, whenever or
                // however the job ends.
                adapter.addItem(item);
                // position must be within 0..items.size(), else add throws; e.g. restoring at 3 in
                // a 5-item list shifts the old items 3 and 4 down by one.
                adapter.getItems().add(position , item);
                adapter.notifyItemInserted(position);
            }
        }
    }
}
