package app.ui.connect.people

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.listeners.HostFragment
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.configs.AlienConnection
import com.bradazo.remotedesktop.configs.ClientVoiceContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Lists the meeting participants. The adapter outlives the view, so updates that arrive while the
 * list is hidden are shown when it opens.
 */
class MeetingPeopleFragment : HostFragment() {
    val adapter = PeopleAdapter()
    private var recyclerView: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_meeting_people, container, false)
        recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewPeople).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@MeetingPeopleFragment.adapter
        }
        return view
    }

    override fun onDestroyView() {
        recyclerView = null
        super.onDestroyView()
    }

    /**
     * Replaces the list and returns one join or leave event per added or removed participant.
     * Must be called on the main thread.
     */
    fun updateAlienConnections(connections: ArrayList<AlienConnection>): List<UserEvent> {
        val diff = DiffUtil.calculateDiff(PeopleAdapter.PeopleDiffCallback(adapter.people, connections))
        val callback = adapter.PeopleUpdateCallback()
        callback.pendingConnections = adapter.people
        adapter.people = ArrayList(connections)
        diff.dispatchUpdatesTo(callback)
        return callback.pendingEvents
    }

    /**
     * Shows or hides the speaking icon of the participant with the context's id. The last row is
     * the local user, whose state is kept in the adapter so it survives rebinding.
     */
    fun setVoiceContext(context: ClientVoiceContext) {
        GlobalScope.launch(Dispatchers.Main) {
            val position = adapter.people.indexOfFirst { it.cliendId == context.id }
            if (position < 0) return@launch
            if (position == adapter.people.size - 1) adapter.highlightLast = context.isSound
            val holder = recyclerView?.findViewHolderForAdapterPosition(position) as? PeopleHolder
            if (holder != null) setVoiceContextVisibility(holder, context.isSound)
        }
    }
}
