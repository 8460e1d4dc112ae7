/*
 * Binds a list of AlienConnection entries to expandable cards, one per person, and turns list
 * changes into join and leave events. PeopleDiffCallback compares an old and a new list by
 * cliendId and equality. A PeopleUpdateCallback given that result forwards each change to the
 * adapter's notify methods. For every inserted or removed entry it also records a UserEvent in
 * pendingEvents. The last entry is labeled as the local user, and highlightLast controls whether
 * its voice-context image shows.
 */
package app.ui.connect.people

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.configs.AlienConnection
import com.bradazo.remotedesktop.customViews.ExpandableMaterialCardView

class PeopleAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Must already hold the new list when PeopleUpdateCallback.onInserted runs, since inserted
     * names are read from it by position.
     */
    var people: ArrayList<AlienConnection> = ArrayList()
    var highlightLast: Boolean = false

    override fun getItemCount(): Int {
        return people.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PeopleHolder).let {
            // With three people, only position 2 gets the "(You)" suffix, and its voice-context
            // image shows only if highlightLast is also true; every other row hides the image.
            val last = position == people.size - 1
            val highlight = last && highlightLast
            val person = people[position]
            Log.d("Other", person.clientIdentity.toString())
            // The lambda parameter is named cardView so that it, inside run below, still refers to
            // the holder, whose voice-context image is set there.
            it.cardView?.let { cardView: ExpandableMaterialCardView ->
                cardView.collapsedView?.run {
                    findViewById<TextView>(R.id.textViewPeopleName)?.text =
                        if (last) "${person.clientIdentity.computerName} (You)" else person.clientIdentity.computerName
                    it.getVoiceContextImage()?.visibility =
                        if (highlight) android.view.View.VISIBLE else android.view.View.INVISIBLE
                }
            }
            // Here it is the card, not the holder; if expandedView is null, the detail fields are
            // left as they are.
            it.cardView?.let {
                it.expandedView?.apply {
                    findViewById<TextView>(R.id.systemVersion)?.text =
                        person.clientIdentity.systemVersion
                    findViewById<TextView>(R.id.computerName)?.text =
                        person.clientIdentity.computerName
                    findViewById<TextView>(R.id.username)?.text =
                        person.clientIdentity.userName
                    // Shown as the text true or false.
                    findViewById<TextView>(R.id.serverPlatform)?.text =
                        person.clientIdentity.isServerPlatform.toString()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the item view itself.
        val itemView =
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.recycler_item_meeting_people, parent, false
                )
        return PeopleHolder(itemView)
    }

    /**
     * Resets a holder before reuse, so a card bound to another person does not start highlighted
     * or expanded.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as PeopleHolder).let {
            it.getVoiceContextImage()?.visibility = android.view.View.INVISIBLE
            if (it.cardView?.expansionState == ExpandableMaterialCardView.ExpansionState.EXPANDED) {
                it.cardView?.let {
                    val collapsedView: View = it.collapsedView!!
                    val expandedView: View = it.expandedView!!
                    // The card's height is fixed to the collapsed content's current height, its
                    // children are swapped back to the collapsed view, and the state is set to
                    // COLLAPSED so the card treats itself as closed.
                    it.layoutParams.height = collapsedView.height
                    it.removeAllViews()
                    it.addView(collapsedView)
                    it.fadeOut(expandedView)
                    it.fadeIn(collapsedView)
                    it.expansionState = ExpandableMaterialCardView.ExpansionState.COLLAPSED
                }
            }
        }
    }

    /**
     * Items are matched by cliendId. Contents are compared with AlienConnection's equals.
     */
    class PeopleDiffCallback(
        private val oldArray: ArrayList<AlienConnection>,
        private val newArray: ArrayList<AlienConnection>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldArray.size
        }

        override fun getNewListSize(): Int {
            return newArray.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldArray[oldItemPosition].cliendId == newArray[newItemPosition].cliendId
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldArray[oldItemPosition] == newArray[newItemPosition]
        }
    }

    /**
     * Declared inner so it can read people and call the adapter's notify methods.
     */
    inner class PeopleUpdateCallback: ListUpdateCallback {
        /**
         * Must hold the list from before the update, because removed names are read from it by
         * position.
         */
        var pendingConnections: ArrayList<AlienConnection> = arrayListOf()
        /**
         * Events accumulate across dispatches in the order they are reported; this class never
         * clears the list.
         */
        val pendingEvents = arrayListOf<UserEvent>()
        override fun onChanged(position: Int, count: Int, payload: Any?) {
            notifyItemRangeChanged(position, count, payload)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            notifyItemMoved(fromPosition, toPosition)
        }

        override fun onInserted(position: Int, count: Int) {
            (position until (position + count)).forEach {
                pendingEvents.add(
                    UserEvent(people[it].clientIdentity.computerName, true)
                        .also { Log.d("UserNotification", "Inserted $it") }
                )
            }
            notifyItemRangeInserted(position, count)
        }

        override fun onRemoved(position: Int, count: Int) {
            (position until (position + count)).forEach {
                pendingEvents.add(
                    UserEvent(pendingConnections[it].clientIdentity.computerName, false)
                        .also { Log.d("UserNotification", "Removed $it") })
            }
            notifyItemRangeRemoved(position, count)
        }
    }
}
