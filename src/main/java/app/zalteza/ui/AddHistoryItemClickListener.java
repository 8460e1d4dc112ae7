package app.zalteza.ui;

import android.view.View;

import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles adding items back to the history list.
 * Starts a background job for the item and reinserts it into the adapter.
 * 
 * @param item The ZalteZaModel item to add back
 * @param owner The HistoryDeleteSwipeCallback managing the adapter
 * @param position The position to restore the item at
 */
public final class AddHistoryItemClickListener implements View.OnClickListener {
    public final /* synthetic */ ZalteZaModel item;
    public final /* synthetic */ int position;
    public final /* synthetic */ HistoryDeleteSwipeCallback owner;

    public AddHistoryItemClickListener(ZalteZaModel zalteZaModel , HistoryDeleteSwipeCallback historyDeleteSwipeCallback , int position) {
        this.item = zalteZaModel;
        this.owner = historyDeleteSwipeCallback;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        ZalteZaModel zalteZaModel = this.item;
        HistoryDeleteSwipeCallback historyDeleteSwipeCallback = this.owner;
        int position = this.position;
        Intrinsics.checkNotNullParameter(historyDeleteSwipeCallback, "this$0");
        // A null model or a null adapter makes the click do nothing: no job is launched and the
        // list is unchanged.
        if (zalteZaModel != null) {
            ZalteZaAdapter zalteZaAdapter = historyDeleteSwipeCallback.getAdapter();
            if (zalteZaAdapter != null) {
                // The job is not awaited; the list below is updated right away, whenever or
                // however the job ends.
                zalteZaAdapter.addItem(zalteZaModel);
                // position must be within 0..items.size(), else add throws; e.g. restoring at 3 in
                // a 5-item list shifts the old items 3 and 4 down by one.
                zalteZaAdapter.getItems().add(position , zalteZaModel);
                zalteZaAdapter.notifyItemInserted(position);
            }
        }
    }
}
