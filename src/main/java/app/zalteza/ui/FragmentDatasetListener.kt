/*
 * Shows the history list or the empty-state views after each dataset refresh: with rows,
 * historyRecyclerView becomes visible and commentView and monitorView are hidden, with none the
 * reverse, and the list is then scrolled to its first row.
 */
package app.zalteza.ui

import android.view.View
import com.bradazo.remotedesktop.fragments.remoteControl.RemoteControlFragment

class FragmentDatasetListener(private val fragment: RemoteControlFragment) : ZalteZaAdapter.OnDatasetUpdatedListener {
    override fun onDatasetUpdated() {
        //If item count is > 0
        with (fragment) {
            // The count is already the new one, as updateDataset swaps items before calling this.
            if (historyAdapter.itemCount > 0) {
                historyRecyclerView?.apply {
                    if (this.visibility != View.VISIBLE) {
                        this.visibility = View.VISIBLE
                    }
                }
                commentView?.visibility = View.INVISIBLE
                monitorView?.visibility = View.INVISIBLE
            } else {
                historyRecyclerView?.apply {
                    if (this.visibility != View.INVISIBLE) {
                        this.visibility = View.INVISIBLE
                    }
                }
                commentView?.visibility = View.VISIBLE
                monitorView?.visibility = View.VISIBLE
            }

            historyRecyclerView?.scrollToPosition(0)
        }
    }
}
