/*
 * A bottom sheet that shows the fixed OptionItems rows as titles with icons. On attach it takes
 * its OptionListListener from the parent fragment if there is one, else from the host context. It
 * clears that listener when its view is destroyed. A tap on a row's title goes to an
 * ItemActionListener built with this dialog and that holder.
 */
package app.dialog2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog2.OptionItems.ITEMS
import com.bradazo.remotedesktop.R

class OptionListDialog : BaseBottomSheetDialog() {

    var listener: OptionListListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent = parentFragment
        // A parent fragment that does not implement OptionListListener throws ClassCastException
        // here rather than falling back to the context.
        listener = if (parent != null) {
            parent as OptionListListener
        } else {
            context as OptionListListener
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_option_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.list).adapter = OptionAdapter(arguments?.getInt("item_count") ?: 0)
        view.findViewById<RecyclerView>(R.id.list).setHasFixedSize(true)
    }

    override fun onDestroyView() {
        // From here on, anything reading listener sees null.
        listener = null
        super.onDestroyView()
    }

    interface OptionListListener {
        fun onScreenConfigSelected()
        fun onInstructionsSelected()
    }

    inner class OptionViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(
            R.layout.fragment_option_list_dialog_item,
            parent, false)) {

        val titleText: TextView = itemView.findViewById(R.id.text)
        val iconView: ImageView = itemView.findViewById(R.id.imageViewOptionsIcon)

        init {
            // Only the title text gets the click listener, not the whole row.
            titleText.setOnClickListener(ItemActionListener(this@OptionListDialog, this))
        }
    }

    private inner class OptionAdapter(count: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            // The row count comes from ITEMS, two entries, whatever count the adapter is given.
            return ITEMS.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as OptionViewHolder
            // Each pair holds the title text first and the drawable resource id second.
            val item = ITEMS[position]
            holder.titleText.text = item.first
            holder.iconView.setImageResource(item.second)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return OptionViewHolder(
                inflater = LayoutInflater.from(parent.context),
                parent = parent
            )
        }
    }
}
