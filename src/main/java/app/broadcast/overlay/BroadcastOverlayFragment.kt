/*
 * Shows short white-on-dark text notices over the broadcast screen, with a recording indicator
 * under them. Each present method builds a line of text and passes it through presentText to the
 * MessageQueue. The queue calls back into this fragment through OverlayHost to add and remove
 * notice views in the notice column, and to report a cleared queue. That report goes on to the
 * activity's Callback, which is set in onAttach. The view tree is built in two steps: onCreateView
 * creates the column and inflates the indicator, and onViewCreated stacks them in that order.
 */
package app.broadcast.overlay

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.core.CoreServiceSingleton
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.activity.BroadcastImageActivity
import com.bradazo.remotedesktop.configs.ChatMessage

class BroadcastOverlayFragment : Fragment(),
    OverlayHost {

    /**
     * The queue is created with the fragment, before any view exists; a notice given after attach
     * but before onCreateView goes to a null container and is not shown.
     */
    val queue = MessageQueue(this)

    var callback: Callback? = null

    var container: LinearLayout? = null

    var recordView: View? = null
    fun hideRecordView() {recordView?.visibility = View.GONE}

    /**
     * For example, a guest joining gives "guest joined the session".
     */
    fun presentNotification(username: String, joined: Boolean) {
        presentText(if (joined) "$username joined the session" else "$username left the session", false)
    }

    fun presentNotificationComputerNameUpdate(computerName: String) {
        presentText("Connected to $computerName", false)
    }

    /**
     * A tap on a message notice dismisses all notices and opens chat.
     */
    fun presentMessageNotification(message: ChatMessage) {
        presentText("${message.author}: ${message.text}", true)
    }

    fun presentRecordNotification() {
        recordView?.visibility = View.VISIBLE
        presentText("This session is being recorded", false)
    }

    fun presentSessionConnectedNotification() {
        presentText("Session connected", false)
    }

    /**
     * Builds one notice and hands it to the queue. Without a context nothing is shown.
     */
    private fun presentText(text: String, opensChat: Boolean) {
        // The context is null while the fragment is detached, so the notice is dropped.
        val context = context ?: return
        val view = TextView(context).apply {
            this.text = text
            setTextColor(Color.WHITE)
            // Black at alpha 160 of 255, about 63% opaque; the padding values are pixels.
            setBackgroundColor(Color.argb(160, 0, 0, 0))
            setPadding(24, 12, 24, 12)
            // Only chat notices are tappable; the tap runs OpenChatAction on this fragment's
            // queue.
            if (opensChat) setOnClickListener(ClickActionListener(OpenChatAction(queue)))
        }
        queue.showMessage(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The indicator reflects the recording flag of the shared core service at the time the
        // activity is created.
        val recording = CoreServiceSingleton.instance.clientControlBridge.onSessionVideoRecord

        if(recording) recordView?.visibility = View.VISIBLE
        else hideRecordView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A nested fragment uses its parent's activity; if the cast fails, the exception is
            // recorded and callback stays null, so onQueueEmpty does nothing.
            callback =
                (parentFragment?.activity ?: context) as BroadcastImageActivity
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Writes the field, not the container parameter, which is ignored.
        this.container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            // Inflated without attaching so that onViewCreated can add it after the notice column,
            // keeping it below the notices.
            recordView =
                inflater.inflate(R.layout.element_session_video_record, this, false)

            // Stays hidden until onActivityCreated finds a recording or presentRecordNotification
            // runs.
            hideRecordView()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (view as LinearLayout).apply {
            addView(this@BroadcastOverlayFragment.container)
            addView(recordView)
        }
    }


    override fun onDetach() {
        callback = null
        super.onDetach()
    }

    override fun getHostContext(): Context? {
        return context
    }

    override fun attachView(view: View) {
        container?.addView(view)
    }

    override fun removeView(view: View) {
        container?.removeView(view)
    }

    /**
     * Reached through OpenChatAction after it dismisses notices.
     */
    override fun onQueueEmpty() {
        callback?.onDismissRequested()
    }

    interface Callback {
        fun onDismissRequested()
    }
}
