package app.bottomtoolbar.remotecontrol

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.addressbook.BroadcastImagePresenter
import app.core.CoreServiceSingleton
import app.dialog2.OptionListDialog
import app.dialog2.ScreenConfigBottomSheetDialog
import app.ui.binding.RemoteControlBinding
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.activity.BroadcastImageActivity

/**
 * Bottom toolbar remote control widget fragment.
 */
class BottomToolbarRemoteControlFragment : Fragment(), OptionListDialog.OptionListListener {

    companion object {
        /**
         * Popup position used as the Alt+F4 fallback in PopupMenuItemClickListener.
         */
        const val ALT_F4_POSITION = 0 // index 0 -> Alt+F4, index 1 -> Ctrl+Alt+Del
    }

    /**
     * View binding instance.
     */

    var viewBinding: RemoteControlBinding? = null

    /**
     * Presenters instance.
     */
    val presenter: RemoteControlPresenter by lazy(PresenterProvider)

    /**
     * The presenter is cached by fragment class, so a recreated fragment reuses the same presenter
     * and its state. A cached object of another type is replaced.
     */
    private object PresenterProvider: () -> RemoteControlPresenter {

        override fun invoke(): RemoteControlPresenter {

            // Get the cached instance of the presenter by key
            var presenter: RemoteControlPresenter? = null

            // Extract the object by key from the cache
            val cached = CoreServiceSingleton.instance.objectCache[BottomToolbarRemoteControlFragment::class.java]

            // Check whether object class can be cast to the specified one
            cached?.let {
                presenter = try {
                    // A failed cast throws ClassCastException, which becomes null so that a fresh
                    // presenter is created and cached.
                    cached as RemoteControlPresenter
                } catch (e: Exception) {
                    null
                }
            }

            // Create the new instance if the old one is corrupted or was not found
            if (presenter == null) {

                // Create the new instance of the presenter
                presenter = RemoteControlPresenter().apply {

                    // Set the broadcast image activity presenter as listener
                    listener = CoreServiceSingleton.instance.getPresenter(BroadcastImageActivity::class.java) as BroadcastImagePresenter

                    // Store the instance of the presenter to the cache
                    CoreServiceSingleton.instance.objectCache[BottomToolbarRemoteControlFragment::class.java] = this
                }
            }

            // Return the instance of the presenter
            return presenter!!
        }
    }

    /**
     * Sends ALT_F4 remote command to the remote system.
     */
    fun sendAltF4() {
        // Without control enabled, nothing is sent and only a toast is shown.
        if (presenter.isActive()) {
            CoreServiceSingleton.instance.remoteControlBridge.apply {
                // Both codes are sent with false before either is sent with true, so the two keys
                // go out as one combination rather than one after the other.
                keyboardEvent(57, false)
                keyboardEvent(134, false)
                keyboardEvent(57, true)
                keyboardEvent(134, true)
            }
        } else {
            Toast.makeText(context, R.string.bottom_toolbar_remote_control_toast_control_required, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Send CTRL_ALT_DEL remote command to the remote system.
     */
    fun sendCtrlAltDelete() {
        if (presenter.isActive()) {
            CoreServiceSingleton.instance.remoteControlBridge.ctrlAltDelete()
        } else {
            Toast.makeText(context, R.string.bottom_toolbar_remote_control_toast_control_required, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Called when the fragment's activity has been created and this fragment's view hierarchy instantiated.
     * Restores the unread messages badge.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        presenter.apply {

            // Update remote control state for the first time
            binding?.rootView?.post(StateSyncRunnable(presenter))

            // Restore the unread messages count
            savedInstanceState?.let { bundle ->
                val arraySize = bundle.getInt("chat_array_size", Int.MAX_VALUE)
                // The Int.MAX_VALUE default means a bundle without the saved size adds no new
                // messages to the count.
                val messages = CoreServiceSingleton.instance.chatMessages

                // Calculate the unread count of messages
                var diff = 0
                val unread = bundle.getInt("unread_message_count", 0)
                // Example: 10 messages saved, 13 now, 2 unread saved gives a badge of 3 + 2 = 5.
                if (messages.size > arraySize) {
                    diff = messages.size - arraySize
                }
                diff+= unread

                // Set the unread messages count
                if (diff > 0) {
                    // A count of zero or less hides the badge and resets its text to "0".
                    binding?.apply {
                        chatBadget?.apply {
                            text = diff.toString()
                            visibility = View.VISIBLE
                        }
                    }
                } else {
                    binding?.apply {
                        chatBadget?.apply {
                            text = "0"
                            visibility = View.INVISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * Called when a fragment is first attached to its context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        Log.d("Presenters", "BotToolRemoteControl onAttach()")
        Log.d("Presenters", "RemoteControl setChildFragmentManager()")
        // The cached presenter outlives this fragment, so the manager is set again on every attach
        // and cleared in onDestroy.
        presenter.fragmentHost = childFragmentManager
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * @return [View] object.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d("Presenters", "BotToolRemoteControl onCreateView()")

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_bottom_toolbar_remote_control, container, false)
        // The layout root must be a ConstraintLayout; any other root makes this cast throw.
        val rootLayout = view as ConstraintLayout

        // Finds a required child view or fails with its resource name
        fun <T : View> requireChild(id: Int): T =
            view.findViewById<T>(id)
                ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))

        // Bind the required child views
        viewBinding = RemoteControlBinding(
            rootLayout,
            rootLayout,
            requireChild(R.id.chat),
            requireChild(R.id.chatBadget),
            requireChild(R.id.control),
            requireChild(R.id.controlIcon),
            requireChild(R.id.defaultLayout),
            requireChild(R.id.exit),
            requireChild(R.id.hide),
            requireChild(R.id.hideArrow),
            requireChild(R.id.imageView2),
            requireChild(R.id.imageView3),
            requireChild(R.id.keyboard),
            requireChild(R.id.micIcon),
            requireChild(R.id.monitorIndex),
            requireChild(R.id.more),
            requireChild(R.id.moreLayout),
            requireChild(R.id.mute),
            requireChild(R.id.options),
            requireChild(R.id.quick),
            requireChild(R.id.screen),
            requireChild(R.id.showButton),
            requireChild(R.id.showButtonChevron),
            requireChild(R.id.showLayout),
            requireChild(R.id.sound),
            requireChild(R.id.soundIcon),
            requireChild(R.id.textView3),
            requireChild(R.id.textView4),
            requireChild(R.id.upload)
        )

        // Set the new view-binding instance (make it accessible by the presenter)
        Log.d("Presenters", "RemoteControl setViewBinding()")
        // The presenter reaches the views only through this binding, so it must be set before the
        // runnables posted below run.
        presenter.binding = viewBinding

        // Adjust for the view height once the layout is ready
        viewBinding!!.rootView?.post(LayoutHeightRunnable(presenter))

        // Default layout buttons listeners
        viewBinding!!.showButton?.setOnClickListener(
            ToggleLayoutClickListener(this))
        viewBinding!!.keyboard?.setOnClickListener(
            StopClickListener(this))
        viewBinding!!.more?.setOnClickListener(
            RestartClickListener(this))
        viewBinding!!.hide?.setOnClickListener(
            RefreshClickListener(this))
        viewBinding!!.options?.setOnClickListener(
            OptionsClickListener(this))
        viewBinding!!.quick?.setOnClickListener(
            PopupMenuClickListener(this))
        viewBinding!!.exit?.setOnClickListener(
            EnableClickListener(this))
        viewBinding!!.chat?.setOnClickListener(
            StartClickListener(this))
        viewBinding!!.mute?.setOnClickListener(
            ToggleIndicatorClickListener(this))
        viewBinding!!.sound?.setOnClickListener(
            ToggleStateClickListener(this))
        viewBinding!!.screen?.setOnClickListener(
            MonitorChooseClickListener(this))
        viewBinding!!.control?.setOnClickListener(
            ExpandClickListener(this))
        viewBinding!!.upload?.setOnClickListener(
            ShowLayoutClickListener(this))

        // Register the monitor-changed event observer
        CoreServiceSingleton.instance.clientControlBridge.monitorChanged.observe(
            viewLifecycleOwner,
            Observer {
                // Only false is forwarded; true values are ignored. The observer is removed with
                // the view lifecycle.
                if (!it) {
                    // Pass the cleared monitor state to the presenter
                    presenter.apply { updateMonitorSelected(it) }
                }
            }
        )

        // Return the instance of root view component
        return viewBinding!!.rootView
    }

    /**
     * Save restore-state data required to maintain the chat messages count and unread messages count.
     */
    override fun onSaveInstanceState(outState: Bundle) {

        // Get current messages array size
        val coreService = CoreServiceSingleton.instance
        val messages = coreService.chatMessages
        // Saved so the restore step can count messages that arrived while the fragment was gone.
        outState.putInt("chat_array_size", messages.size)

        // Get the unread messages count from the badge
        val count = try {
            val text = presenter.binding?.chatBadget?.text.toString()
            // The "999+" cap is stored as 1000, so a restored badge shows "1000". Empty or missing
            // badge text fails to parse and is stored as 0.
            if (text == "999+") {
                1000
            } else {
                text.toInt()
            }
        } catch (nfe: NumberFormatException) {
            // Handle the exception
            0
        }
        Log.d("RestoreState", "messageCount = $count")

        // Store the unread message count
        outState.putInt("unread_message_count", count)
    }

    /**
     * Called when the fragment is no longer in use.
     * Clears the view binding and the presenter's references.
     */
    override fun onDestroy() {
        Log.d("Presenters", "BotToolRemoteControl onDestroy()")
        // The presenter stays in the cache after this fragment dies, so its references to views
        // and the fragment manager are dropped here, unless a reopened screen's toolbar holds them.
        if (presenter.binding === viewBinding) presenter.apply {
            fragmentHost = null
            binding = null
        }
        viewBinding = null
        super.onDestroy()
    }

    /**
     * Screen config dialog view.
     */
    override fun onScreenConfigSelected() {
        // The dialog is given an empty arguments bundle.
        val screenConfigFragment = ScreenConfigBottomSheetDialog()
        val arguments = Bundle()
        screenConfigFragment.arguments = arguments
        screenConfigFragment.show(childFragmentManager, "screen_config")
    }

    /**
     * Forwards the selection to the presenter's listener.
     */
    override fun onInstructionsSelected() {
        // Nothing happens if the presenter has no listener.
        presenter.listener?.onControl()
    }
}
