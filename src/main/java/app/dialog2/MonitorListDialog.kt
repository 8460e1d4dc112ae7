/*
 * A bottom sheet that lists monitors, with the count taken from the item_count argument. Under the
 * modern screen config with more than one monitor, the list ends with two extra rows: Split mode,
 * then Multimonitor mode. Otherwise every row is a numbered monitor. A click on any row goes to a
 * MonitorSelectListener built with this dialog and that row's holder.
 */
package app.dialog2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.CoreServiceSingleton
import com.bradazo.remotedesktop.R

class MonitorListDialog : BaseBottomSheetDialog() {

    companion object {
        const val DEFAULT_ITEM_COUNT = 0
    }

    /**
     * Null until onViewCreated runs, and replaced with a new adapter each time the view is
     * created.
     */
    var monitorAdapter: MonitorAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_monitor_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(context)
        // With no arguments this falls back to DEFAULT_ITEM_COUNT (0), which getItemCount rejects
        // under the modern screen config.
        val adapter = MonitorAdapter(arguments?.getInt("item_count") ?: DEFAULT_ITEM_COUNT)
        view.findViewById<RecyclerView>(R.id.list).adapter = adapter
        monitorAdapter = adapter
    }

    inner class MonitorViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(
            R.layout.fragment_monitor_list_dialog_item,
        parent, false)) {

        val titleText: TextView = itemView.findViewById(R.id.text)
        val indexText: TextView = itemView.findViewById(R.id.monitorIndex)
        val iconView: ImageView = itemView.findViewById(R.id.imageView3)

        init {
            // The click listener covers the whole row view.
            itemView.setOnClickListener(MonitorSelectListener(this@MonitorListDialog,
                this))
        }
    }

    inner class MonitorAdapter(private val monitorCount: Int) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            val clientControlBridge = CoreServiceSingleton.instance
                .clientControlBridge
            // Example: under the modern config, 3 monitors give 5 rows, where positions 0–2 are
            // monitors, 3 is Split mode and 4 is Multimonitor mode. A single monitor gives 1 row.
            // Without the modern config the count is returned unchanged, and 0 is allowed.
            if (!clientControlBridge.isModernScreenConfig) return monitorCount
            if (monitorCount == 0) {
                // RecyclerView calls getItemCount during layout, so a zero count under the modern
                // config throws there.
                throw IllegalArgumentException("Monitor count can't be less then 1")
            } else if (monitorCount == 1) return monitorCount
            return monitorCount + 2
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as MonitorViewHolder
            // Both mode checks return false unless the modern screen config is active, so every
            // row falls through to a numbered monitor.
            val text = when {
                isMultiMonitorPosition(position) -> {
                    holder.iconView.setImageResource(R.drawable.ic_bottom_dialog_multimonitor)
                    holder.indexText.visibility = View.INVISIBLE

                    "Multimonitor mode"
                }
                isSplitModePosition(position) -> {
                    holder.iconView.setImageResource(R.drawable.ic_bottom_dialog_split_mode)
                    holder.indexText.visibility = View.INVISIBLE
                    "Split mode"
                }
                else -> {
                    holder.indexText.visibility = View.VISIBLE
                    // Numbers shown are one-based, so position 0 reads "Monitor 1".
                    val text = (position + 1).toString()
                    holder.indexText.text = text
                    "Monitor $text"
                }
            }
            holder.titleText.text = text
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return MonitorViewHolder(
                inflater = LayoutInflater.from(parent.context),
                parent = parent
            )
        }

        fun isSplitModePosition(position: Int): Boolean {
            val clientControlBridge = CoreServiceSingleton.instance
                .clientControlBridge
            if (!clientControlBridge.isModernScreenConfig) return false
            // Reads itemCount again, which re-runs getItemCount and its config check.
            return itemCount != 1 && position == itemCount - 2
        }

        fun isMultiMonitorPosition(position: Int): Boolean {
            val clientControlBridge = CoreServiceSingleton.instance
                .clientControlBridge
            if (!clientControlBridge.isModernScreenConfig) return false
            // Without the itemCount != 1 guard, the lone row of a one-monitor list (position 0 ==
            // 1 - 1) would be labelled Multimonitor mode.
            return itemCount != 1 && position == itemCount - 1
        }
    }
}
