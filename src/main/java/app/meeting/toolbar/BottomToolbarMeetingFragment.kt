/*
 * Inflates the meeting bottom toolbar and checks that every required view is present. It wraps
 * those views in a MainScreenBinding and hands that binding and the host activity to a
 * BottomToolbarMeetingPresenter, which is shared through the singleton's object cache. Click
 * listeners on the toolbar views are built around that presenter. Because the presenter outlives
 * the fragment, onDestroyView detaches it, and onSaveInstanceState and onActivityCreated carry the
 * unread chat count across recreation. onCreateView runs before the restore, so the presenter
 * already has views and an activity to update.
 */
package app.meeting.toolbar

import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.addressbook.BroadcastImagePresenter
import app.core.CoreServiceSingleton
import app.ui.binding.MainScreenBinding
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.activity.BroadcastImageActivity

class BottomToolbarMeetingFragment : Fragment() {
    /**
     * Set only after every view was found and cleared in onDestroyView, so the !! uses are valid
     * only inside onCreateView.
     */
    var binding: MainScreenBinding? = null
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only on recreation: the voice control's current input and output flags and the cached
        // people count are reapplied to the freshly bound views.
        if (savedInstanceState != null) {
            Log.d("RestoreState", "BottomToolbarMeetingFragment onActivityCreated()")
            val presenter = presenter
            // Turning input on without RECORD_AUDIO makes setMicEnabled request the permission
            // instead of changing state.
            presenter.setMicEnabled(CoreServiceSingleton.instance.clientControlBridge.voiceControl.inputEnabled)
            presenter.setSoundEnabled(CoreServiceSingleton.instance.clientControlBridge.voiceControl.outputEnabled)
            // Assigning the property to itself reruns its setter, which redraws the people badge
            // from the count the cached presenter kept.
            presenter.peopleCount = presenter.peopleCount
            val chatMessages = CoreServiceSingleton.instance.chatMessages
            // The Int.MAX_VALUE default means a missing entry never counts as growth, which leaves
            // only the saved unread count.
            val savedBufferSize = savedInstanceState.getInt("chat_array_size", Int.MAX_VALUE)
            val newBufferSize = chatMessages.size
            // Messages that arrived after the state was saved are added to the unread count
            if (newBufferSize > savedBufferSize) {
                // Example: a saved size of 10, a current size of 13 and a saved unread count of 2
                // give a badge of 5.
                presenter.setChatCount(newBufferSize - savedBufferSize + savedInstanceState.getInt("unread_message_count", 0))
            } else {
                presenter.setChatCount(0 + savedInstanceState.getInt("unread_message_count", 0))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root: View = inflater.inflate(R.layout.fragment_bottom_toolbar_meeting, container, false)
        // Names the first expected view ID that the layout lacks, checked in this order, or null
        // when all of them exist; the throw below reports that name.
        var missingId: String? = when {
            root.findViewById<LinearLayout?>(R.id.bottomNavigationMeeting) == null -> root.resources.getResourceName(R.id.bottomNavigationMeeting)
            root.findViewById<ConstraintLayout?>(R.id.chat) == null -> root.resources.getResourceName(R.id.chat)
            root.findViewById<TextView?>(R.id.chatBadget) == null -> root.resources.getResourceName(R.id.chatBadget)
            root.findViewById<LinearLayout?>(R.id.exit) == null -> root.resources.getResourceName(R.id.exit)
            root.findViewById<FloatingActionButton?>(R.id.fabMic) == null -> root.resources.getResourceName(R.id.fabMic)
            root.findViewById<ImageView?>(R.id.imageView2) == null -> root.resources.getResourceName(R.id.imageView2)
            root.findViewById<ImageView?>(R.id.imageView3) == null -> root.resources.getResourceName(R.id.imageView3)
            root.findViewById<ConstraintLayout?>(R.id.people) == null -> root.resources.getResourceName(R.id.people)
            root.findViewById<TextView?>(R.id.peopleBadget) == null -> root.resources.getResourceName(R.id.peopleBadget)
            root.findViewById<LinearLayout?>(R.id.sound) == null -> root.resources.getResourceName(R.id.sound)
            root.findViewById<ImageView?>(R.id.soundIcon) == null -> root.resources.getResourceName(R.id.soundIcon)
            root.findViewById<TextView?>(R.id.textView3) == null -> root.resources.getResourceName(R.id.textView3)
            root.findViewById<TextView?>(R.id.textView4) == null -> root.resources.getResourceName(R.id.textView4)
            else -> null
        }
        if (missingId == null) {
            // The layout's root must be a CoordinatorLayout, or this cast throws.
            binding = MainScreenBinding(root as CoordinatorLayout, root.findViewById(R.id.bottomNavigationMeeting), root.findViewById(R.id.chat), root.findViewById<TextView>(R.id.chatBadget), root.findViewById(R.id.exit), root.findViewById(R.id.fabMic), root.findViewById(R.id.imageView2), root.findViewById(R.id.imageView3), root.findViewById(R.id.people), root.findViewById(R.id.peopleBadget), root.findViewById(R.id.sound), root.findViewById(R.id.soundIcon), root.findViewById(R.id.textView3), root.findViewById(R.id.textView4))
            val presenter = presenter
            // The activity comes from the root's context, which must be an AppCompatActivity;
            // setMicEnabled needs it for permissions and resources.
            presenter.activity = binding!!.rootView.context as AppCompatActivity
            Log.d("MeetingAA", presenter.activity.toString())
            val binding = binding!!
            binding.exit.setOnClickListener(ConfirmClickListener(presenter))
            binding.sound.setOnClickListener(ToggleClickListener(presenter))
            binding.chat.setOnClickListener(CancelClickListener(presenter))
            binding.people.setOnClickListener(BackClickListener(presenter))
            val fab = binding.fab
            // The FAB always starts with the off tint, and setMicEnabled replaces it when a mic
            // state is applied; the singleton's context must be set here.
            val stateList: ColorStateList = ContextCompat.getColorStateList(CoreServiceSingleton.instance.context!!, R.color.color_state_bottom_toolbar_meeting_fab_off)!!
            fab.setBackgroundTintList(stateList)
            // From here on, the presenter's setters and badge reads act on these views.
            presenter.binding = binding
            binding.fab.setOnClickListener(MicToggleClickListener(this))
            return binding.rootView
        }
        throw NullPointerException("Missing required view with ID: ".plus(missingId))
    }

    // Reuses the presenter kept in the singleton's cache, creating it when absent or of another type
    val presenter: BottomToolbarMeetingPresenter by lazy {
        // The cache key is this fragment's class, so every instance of the fragment shares one
        // presenter along with its mic, sound and people state.
        val cached = CoreServiceSingleton.instance.objectCache.get(BottomToolbarMeetingFragment::class.java)
        var result: BottomToolbarMeetingPresenter? = null
        if (cached != null) {
            try {
                // A cached object of another type throws here and is ignored, which falls through
                // to creating a new presenter.
                result = cached as BottomToolbarMeetingPresenter
            } catch (e: Exception) {
            }
        }
        if (result == null) {
            result = BottomToolbarMeetingPresenter()
            // The new presenter reports mic changes to the broadcast image screen's presenter,
            // which must be a BroadcastImagePresenter.
            result.view = CoreServiceSingleton.instance.getPresenter(BroadcastImageActivity::class.java) as BroadcastImagePresenter
            CoreServiceSingleton.instance.objectCache.put(BottomToolbarMeetingFragment::class.java, result)
        }
        result
    }

    override fun onDestroyView() {
        // The cached presenter outlives this view, so it must drop the views and activity here;
        // afterwards its setters do nothing and setMicEnabled returns early. A reopened screen's
        // toolbar that holds them already keeps them.
        val presenter = presenter
        if (presenter.binding === binding) {
            presenter.binding = null
            presenter.activity = null
        }
        binding = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val chatMessages = CoreServiceSingleton.instance.chatMessages
        val chatMessagesSize = chatMessages.size
        // The list size and the badge count are read back on recreation to rebuild the unread
        // total.
        outState.putInt("chat_array_size", chatMessagesSize)
        // getChatCount reads the badge text, so this saves 0 if the view is already gone.
        outState.putInt("unread_message_count", presenter.getChatCount())
    }
}
