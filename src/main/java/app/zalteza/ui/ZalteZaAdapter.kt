/*
 * Shows the stored connection history in a RecyclerView and reaches the database through the
 * ZalteZa DAO. addItem and deleteItem write on the IO dispatcher without touching items;
 * updateDataset then reloads all history on IO, diffs it on Main against items, swaps items,
 * dispatches the changes and calls the given listener. updateItem reloads a single row by
 * connectionId, and initDataset fills items from a coroutine without notifying. Binding formats
 * each connectionId into groups and passes the model to its holder.
 */
package app.zalteza.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaDatabase
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ZalteZaAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class DatasetDiffCallback(private val oldList: ArrayList<ZalteZaModel>,
                              private val newList: ArrayList<ZalteZaModel>)
        : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldList.size
        override fun getNewListSize(): Int = newList.size

        /**
         * Rows match by connectionId, so an entry whose other fields changed is animated as a
         * change, not as a removal plus insertion.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            newList[newItemPosition].connectionId == oldList[oldItemPosition].connectionId

        /**
         * Any change the model's equality sees, such as a new key, rebinds the row, so its
         * holder keeps the stored model.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val newItem = newList[newItemPosition]
            val oldItem = oldList[oldItemPosition]
            return newItem == oldItem
        }
    }

    public interface OnDatasetUpdatedListener {
        fun onDatasetUpdated()
    }

    var mListener: ZalteZaItemListener? = null

    var items: ArrayList<ZalteZaModel> = ArrayList()
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.recycler_item_control_history, parent, false)

        // Each holder keeps the mListener present at its creation, so setting it later does not
        // reach holders that already exist.
        return ZalteZaViewHolder(itemView, mListener)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only ZalteZaViewHolder is created by onCreateViewHolder, so this cast holds for this
        // adapter's holders.
        holder as ZalteZaViewHolder

        val dataItem = items[position]

        holder.model = dataItem

        // model is set first because updateEncryptionIcon reads it.
        holder.updateEncryptionIcon()

        val originalId = dataItem.connectionId

        val builder = StringBuilder()

        // The id is shown in groups of three: "123456789" becomes "123 456 789", anything past the
        // ninth character is not shown, and "12345" stops at "123 ".
        try {
            with(builder) {
                append(originalId.substring(0, 3))
                append(" ")
                append(originalId.substring(3, 6))
                append(" ")
                append(originalId.substring(6, 9))
            }

        } catch (e: IndexOutOfBoundsException) {
            // A shorter id keeps the groups appended so far
        }
        holder.connectionIdView?.text = builder.toString()
        holder.computerNameView?.text = dataItem.computerName
    }

    /**
     * Only the stored row is removed; items and the view change when updateDataset next runs.
     */
    fun deleteItem(value: ZalteZaModel) {
        GlobalScope.launch(Dispatchers.IO) {
            ZalteZaDatabase.getDatabase(null).zalteZaDao().apply {
                delete(value)
            }
        }
    }

    /**
     * As with deleteItem, the visible list is not touched here.
     */
    fun addItem(value: ZalteZaModel) {
        GlobalScope.launch(Dispatchers.IO) {
            ZalteZaDatabase.getDatabase(null).zalteZaDao().apply {
                insert(value)
            }
        }
    }

    fun updateItem(index: Int) {
        GlobalScope.launch(Dispatchers.IO) {
            // items is read and written on Main only, where binding and swipes use it.
            val itemInIndex = withContext(Dispatchers.Main) { items.getOrNull(index) } ?: return@launch

            //Request the database for it
            ZalteZaDatabase.getDatabase(null).zalteZaDao().apply {

                // A null result leaves the row unchanged.
                getItemById(itemInIndex.connectionId)?.apply {
                    GlobalScope.launch(Dispatchers.Main) {
                        // The row is found again, as the list may have changed meanwhile.
                        val position = items.indexOfFirst { it === itemInIndex }
                        if (position < 0) return@launch
                        //Set the result
                        this@ZalteZaAdapter.items[position] = this@apply
                        // The new model is stored even when equal, but the row is rebound only
                        // when model equality sees a difference.
                        if (itemInIndex != this@apply) {
                            this@ZalteZaAdapter.notifyItemChanged(position)
                        }
                    }

                }
            }
        }
    }

    suspend fun initDataset() {
        with(ZalteZaDatabase.getDatabase(null).zalteZaDao()) {
            // items is replaced without notifying observers, so rows already on screen are not
            // redrawn by this call.
            items = this.getAllHistory() as ArrayList<ZalteZaModel>
        }
    }

    fun updateDataset(datasetListener: OnDatasetUpdatedListener?) {

        GlobalScope.launch(Dispatchers.IO) {
            ZalteZaDatabase.getDatabase(null).zalteZaDao().apply {

                val allHistory = getAllHistory()

                val list = (allHistory as ArrayList<ZalteZaModel>)

                //return to main
                GlobalScope.launch(Dispatchers.Main) {
                    // The diff is computed on Main against items as they are now, so two refreshes
                    // in a row each apply their own changes once.
                    val renderDiff = DatasetDiffCallback(items, list)

                    val diffResult = DiffUtil.calculateDiff(renderDiff)

                    items = list
                    // Updates are dispatched after the swap so the adapter's item count matches
                    // the new list while RecyclerView applies them.
                    diffResult.dispatchUpdatesTo(AdapterListUpdateCallback((this@ZalteZaAdapter)))

                    datasetListener?.onDatasetUpdated()
                }
            }

        }
    }

}
