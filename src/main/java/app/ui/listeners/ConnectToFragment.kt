/*
 * Formats a connection ID from the fragment arguments, binds the loading layout by hand, and
 * tracks whether the connect buttons and the unattended-access view are shown. onCreate formats
 * the ID before onCreateView writes it into textViewConnectID. onSaveInstanceState stores button
 * visibility, unattendedVisible and statusText, which onViewStateRestored reapplies to the new
 * views. binding is set only after onCreateView finds every required view, and the button methods
 * depend on it.
 */
package app.ui.listeners

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.ui.binding.LoadingBinding
import com.bradazo.remotedesktop.R

/**
 * Shows connection progress for one connection ID or computer name. The host only gets callbacks
 * if it implements Callback.
 */
class ConnectToFragment : Fragment() {
    /**
     * Set only when onCreateView finds every required view; showButtons, hideButtons and state
     * restore all dereference it.
     */
    var binding: LoadingBinding? = null
    var listener: Callback? = null
    private var connectionId: String? = null
    private var buttonsVisible: Boolean = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host does not implement Callback, listener stays null and no callbacks are
        // made.
        if (context is Callback) {
            listener = context
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, the ID is treated as numeric.
        val isComputerName: Boolean = arguments?.getBoolean(IS_COMPUTER_NAME_BUNDLE) ?: false
        connectionId = arguments?.getString(CONNECTION_ID_BUNDLE)
        // Numeric IDs are shown in space-separated groups; computer names are shown as they are
        if ((connectionId != null) && !isComputerName) {
            // Examples: "123456789" becomes "123 456 789", "12345678" becomes "12 34 56 78", and
            // any other length shows "error...".
            connectionId = if (connectionId!!.length == 9) {
                "${connectionId!!.substring(0, 3)} ${connectionId!!.substring(3, 6)} ${
                    connectionId!!.substring(6, 9)
                }"
            } else if (connectionId!!.length == 8) {
                "${connectionId!!.substring(0, 2)} ${connectionId!!.substring(2, 4)} ${
                    connectionId!!.substring(4, 6)
                } ${connectionId!!.substring(6, 8)}"
            } else {
                "error..."
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_connect_to, container, false)
        // missingId always names the view looked up last, so the exception below reports the first
        // one not found.
        var missingId = R.id.constraintLayoutLoading
        val constraintLayoutLoading = view.findViewById<ConstraintLayout>(R.id.constraintLayoutLoading)
        if (constraintLayoutLoading != null) {
            missingId = R.id.containerUnattendedAccessLayout
            val containerUnattendedAccessLayout =
                view.findViewById<FrameLayout>(R.id.containerUnattendedAccessLayout)
            if (containerUnattendedAccessLayout != null) {
                missingId = R.id.progressBar2
                val progressBar = view.findViewById<ProgressBar>(R.id.progressBar2)
                if (progressBar != null) {
                    missingId = R.id.textView2
                    val textView = view.findViewById<TextView>(R.id.textView2)
                    if (textView != null) {
                        missingId = R.id.textViewConnectID
                        val textViewConnectID = view.findViewById<TextView>(R.id.textViewConnectID)
                        if (textViewConnectID != null) {
                            missingId = R.id.textViewConnectionStatus
                            val textViewConnectionStatus =
                                view.findViewById<TextView>(R.id.textViewConnectionStatus)
                            if (textViewConnectionStatus != null) {
                                // The root view is cast to ConstraintLayout, so the layout's root
                                // must be one or the cast throws.
                                binding = LoadingBinding(
                                    view as ConstraintLayout,
                                    constraintLayoutLoading,
                                    containerUnattendedAccessLayout,
                                    progressBar,
                                    textView,
                                    textViewConnectID,
                                    textViewConnectionStatus
                                )
                                // With no ID argument, the text reads "remote Machine".
                                textViewConnectID.text = connectionId ?: "remote Machine"
                                return binding!!.rootView
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment holds no reference to a host it has left.
        listener = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Values come from the fields, not the views, so whoever changes the status text must also
        // set statusText for it to be restored.
        outState.putBoolean(UNATTENDED_CONNECT_VISIBLE_KEY, unattendedVisible)
        outState.putBoolean(BUTTONS_VISIBLE_KEY, buttonsVisible)
        outState.putString(LAST_CONNECTION_STATE_TEXT, statusText)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Null on a first start, so nothing is restored then; a missing key reads as false, which
        // hides the buttons.
        savedInstanceState?.let {
            val buttonsVisible: Boolean = it.getBoolean(BUTTONS_VISIBLE_KEY)
            if (buttonsVisible) showButtons() else if (!buttonsVisible) hideButtons()
            val statusText: String? = it.getString(LAST_CONNECTION_STATE_TEXT)
            statusText?.let {
                view?.findViewById<TextView>(R.id.textViewConnectionStatus)?.text = statusText
            }
            val visible: Boolean = it.getBoolean(UNATTENDED_CONNECT_VISIBLE_KEY)
            // Only a hidden state is reapplied; a visible one leaves the container as inflated.
            if (!visible) {
                binding!!.containerUnattendedAccessLayout.removeAllViews()
                unattendedVisible = false
            }
        }
    }

    private fun hideButtons() {
        buttonsVisible = false
        // Buttons are searched inside the unattended-access container; if it was emptied, nothing
        // is found and only buttonsVisible changes.
        binding!!.containerUnattendedAccessLayout.findViewById<Button>(R.id.buttonConnect)?.visibility =
            View.INVISIBLE
        binding!!.containerUnattendedAccessLayout.findViewById<Button>(R.id.buttonUsePin)?.visibility =
            View.INVISIBLE
    }

    fun showButtons() {
        buttonsVisible = true
        binding!!.containerUnattendedAccessLayout.findViewById<Button>(R.id.buttonConnect)?.visibility =
            View.VISIBLE
        binding!!.containerUnattendedAccessLayout.findViewById<Button>(R.id.buttonUsePin)?.visibility =
            View.VISIBLE
    }

    /**
     * Saved as is; the fragment itself only ever sets it to false, on restore.
     */
    var unattendedVisible: Boolean = false
    var statusText: String = ""

    /**
     * A connect action has started; the buttons stay hidden until showButtons.
     */
    fun startAction() = hideButtons()

    /**
     * True whenever the buttons are hidden, whether by startAction or by a restored state.
     */
    fun isConnecting() = !buttonsVisible

    /**
     * True while the unattended-access view is in the container.
     */
    val isShowing: Boolean
        get() = (binding?.containerUnattendedAccessLayout?.childCount ?: 0) > 0

    /**
     * Implemented by the host to receive the unattended-access button clicks.
     */
    interface Callback {
        fun onConnectRequested()
        fun onUsernameConnect(username: String)
    }

    companion object {
        /**
         * The first three keys name saved instance state; CONNECTION_ID_BUNDLE and
         * IS_COMPUTER_NAME_BUNDLE are argument keys read in onCreate.
         */
        const val UNATTENDED_CONNECT_VISIBLE_KEY = "unattended_connect_visible_key"
        const val BUTTONS_VISIBLE_KEY = "buttons_visible_key"
        const val LAST_CONNECTION_STATE_TEXT = "last_connection_state_text"
        const val CONNECTION_ID_BUNDLE = "connection_id_bundle"
        const val IS_COMPUTER_NAME_BUNDLE = "is_computer_name"
        const val DEFAULT_STATE = 0
    }
}
