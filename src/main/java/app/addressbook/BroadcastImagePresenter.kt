/*
 * Drives the session screen of BroadcastImageActivity. Bridge events arriving through
 * EventInterface become status text, dialogs, toasts, overlay notifications, history rows and
 * screen images, and toolbar, chat and touch callbacks flow back to the bridges. Fragments are
 * built on first use by the getOrCreate methods and kept in fields. showFragment adds or re-shows
 * them by tag, and hideFragment and onBackPressed hide them rather than remove them. The toolbar
 * and chat presenters are looked up in CoreServiceSingleton.objectCache, so they can outlive this
 * object. Most UI work is launched on Dispatchers.Main and does nothing while activity is null,
 * and ResetStateCoroutine and VoiceLevelStateCoroutine run in order when the session reaches
 * ClientStarted.
 */
package app.addressbook

import android.graphics.Bitmap
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import app.core.CoreServiceSingleton
import app.dialog.TwoFactorFragment
import app.dialog.UnattendedPasswordFragment
import app.dialog.alert.EncryptionKeyAlertDialog
import app.dialog.alert.InsecureRequestDialog
import app.ui.listeners.PrimaryClickListener
import app.ui.listeners.ConnectToFragment
import app.ui.listeners.SecondaryClickListener
import app.ui.listeners.ResetViewsClickListener
import app.ui.listeners.ClearViewsClickListener
import app.chat.ChatFragment
import app.chat.ChatPresenter
import app.chat.MessageCallback
import app.chat.onNewMessageCoroutine
import app.ui.filepick.UploadFilesFragment
import app.broadcast.overlay.BroadcastOverlayFragment
import app.ui.connect.people.MeetingPeopleFragment
import app.meeting.toolbar.BottomToolbarMeetingFragment
import app.meeting.toolbar.BottomToolbarMeetingPresenter
import app.meeting.toolbar.ToolbarCallback
import app.bottomtoolbar.remotecontrol.BottomToolbarRemoteControlFragment
import app.bottomtoolbar.remotecontrol.RemoteControlPresenter
import app.bottomtoolbar.remotecontrol.RemoteControlPresenterActions
import app.cursor2.Refreshable
import app.view.util.extensions.addKeyboardVisibilityListener
import app.view.util.extensions.isKeyboardVisible
import app.view.util.extensions.lock
import app.view.util.extensions.lockView
import app.view.util.extensions.unlock
import app.view.util.extensions.unlockView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.activity.BroadcastImageActivity
import com.bradazo.remotedesktop.bridge.EventInterface
import com.bradazo.remotedesktop.bridge.clientControl.ClientControlBridge
import com.bradazo.remotedesktop.bridge.clientControl.ClientControlBridge.ConnectionMode
import com.bradazo.remotedesktop.bridge.remoteControl.RemoteControlBridge
import com.bradazo.remotedesktop.bridge.serverControl.ServerControlBridge
import com.bradazo.remotedesktop.configs.AlienConnection
import com.bradazo.remotedesktop.configs.AudioParameters
import com.bradazo.remotedesktop.configs.ChatMessage
import com.bradazo.remotedesktop.configs.ClientDisconnectReasonCode
import com.bradazo.remotedesktop.configs.ClientVoiceContext
import com.bradazo.remotedesktop.configs.ConnectionParameters
import com.bradazo.remotedesktop.configs.ErrorCodeType
import com.bradazo.remotedesktop.configs.InvitationInfo
import com.bradazo.remotedesktop.configs.InvitationType
import com.bradazo.remotedesktop.configs.State
import com.bradazo.remotedesktop.configs.SystemId
import com.bradazo.remotedesktop.configs.SystemInfo
import com.bradazo.remotedesktop.configs.errorMessage
import com.bradazo.remotedesktop.configs.screenConfig.MultiMonitorMode
import com.bradazo.remotedesktop.configs.screenConfig.ScreenConfig
import com.bradazo.remotedesktop.customViews.cursorImage.CursorImage
import com.bradazo.remotedesktop.customViews.customEditText.CustomEditText
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaDatabase
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel
import com.bradazo.remotedesktop.fragments.InstructionsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Date

/**
 * clientBridge carries the session and its state, serverBridge is stopped alongside it only in
 * meeting mode, and remoteControlBridge is asked for control by onKeyboard. connectionMode is
 * fixed for the object's life and splits behaviour: history rows, encryption-key errors and the
 * remote-control toolbar belong to REMOTE_CONTROL, and participant lists and the meeting toolbar
 * belong to MEETING.
 */
class BroadcastImagePresenter(
    val clientBridge: ClientControlBridge,
    val serverBridge: ServerControlBridge,
    private val remoteControlBridge: RemoteControlBridge,
    val connectionMode: ConnectionMode,
    ) : EventInterface, View.OnTouchListener, ToolbarCallback, RemoteControlPresenterActions, MessageCallback, Refreshable{

    /**
     * Cached fragments, each built once by its getOrCreate method, so repeated showFragment and
     * hideFragment calls work on one instance.
     */
    var chatFragment: ChatFragment? = null
    var fileTransferFragment: UploadFilesFragment? = null
    var notificationFragment: BroadcastOverlayFragment? = null
    /**
     * Read once from the bridge at construction. ActionRunner kind 3 observes it through
     * DisconnectObserver against the activity's lifecycle.
     */
    val lastConnectionState: LiveData<State> = clientBridge.lastConnectionState()

    var toolbarMeetingHelper: BottomToolbarMeetingFragment? = null
    var toolbarRemoteControlHelper: BottomToolbarRemoteControlFragment? = null

    /**
     * The last computer name announced by addItemInHistoryDatabase. While it is null, a newly
     * built ConnectToFragment shows the server or invitation ID instead.
     */
    private var connectionId: String? = null
    var connectToFragment: ConnectToFragment? = null
    /**
     * The last participant list from onAlienConnected. getOrCreateMeetingPeopleFragment pushes it
     * into the fragment on every call, so a people fragment built later starts with the current
     * list.
     */
    private var alienConnections: ArrayList<AlienConnection>? = null
    /**
     * Filled by the getOrCreateToolbar methods, and each stays null outside its own connection
     * mode.
     */
    var toolbarMeetingPresenter: BottomToolbarMeetingPresenter? = null
    var toolbarRemoteControlPresenter: RemoteControlPresenter? = null
    /**
     * Makes onScreen register the keyboard visibility listener only once per presenter.
     */
    private var keyboardListenerAttached = false
    /**
     * ClientCallbackProvider.instance is the lazy initializer. The first getChatPresenter call
     * fetches or creates the shared ChatPresenter, and later calls reuse that result.
     */
    private val chatPresenterLazy by lazy { ClientCallbackProvider.instance() }
    var keyboardInterceptor: KeyboardInterceptor? = null


    /**
     * Set by onError before any toast. stateChanged(Disconnected) then skips its generic
     * disconnected toast, because the error already showed its own.
     */
    var connectionError = false
    /**
     * Reported by onIsGeneralAccessEnable. It decides whether buttonUsePin is visible in the
     * unattended-access panel built by unattendedAccessUsersList.
     */
    var generalAccessEnabled = false

    /**
     * Most UI paths in this class do nothing while this is null.
     */
    var activity: BroadcastImageActivity? = null
    /**
     * Set by connect or updateConnectionParameters. It is read by the history write, the key
     * dialog, the connect fragment's ID and ActionRunner kind 1.
     */
    var connectionParameters: ConnectionParameters? = null
    /**
     * Set to true by showFragment and to false by hideFragment, so it reflects only the latest of
     * those calls.
     */
    var fragmentVisible = false
    /**
     * The first half of the two-press exit in onBackPressed. A back press while it is true ends
     * the session.
     */
    var askedBeforeQuit = false
    var autoConnect = false

    /**
     * Set by showEncryptionKeyDialog (and the insecure-request step) before it stops the client.
     * While it is true, stateChanged(Disconnected) leaves the activity open so the dialog stays on
     * screen. setControlState clears it.
     */
    var exiting = false

    var instructionsFragment: InstructionsFragment? = null
    var meetingPeopleFragment: MeetingPeopleFragment? = null

    /**
     * Stores the parameters, then acts on the bridge's current state. From ClientPaused the client
     * is started again, and from Disconnected nothing more happens. From any other state,
     * including no value yet, the client is registered with the new parameters.
     */
    fun connect(parameters: ConnectionParameters) {
        connectionParameters = parameters

        if (clientBridge.lastConnectionState().getValue() == State.ClientPaused) {
            clientBridge.start()
        } else if (clientBridge.lastConnectionState().getValue() != State.Disconnected) {
            clientBridge.registrate(parameters)
        }
    }

    /**
     * Asks for a two-factor code in a TwoFactorFragment on the main thread. It runs for both 2FA
     * wait states and after each failed 2FA login, so the dialog comes back after every refusal.
     */
    private fun request2FaCode() {
        val activity = activity ?: return
        activity.lifecycleScope.launch(Dispatchers.Main) {
            // The field is read again inside the coroutine, because it can change between the
            // launch and the run.
            this@BroadcastImagePresenter.activity?.supportFragmentManager?.let {
                try {
                    TwoFactorFragment().apply {
                        arguments =
                            Bundle()
                        show(it, "request_2fa_fragment")
                    }
                } catch (exception: IllegalArgumentException) {
                    FirebaseCrashlytics.getInstance().recordException(exception)

                    setControlState(true)
                }
            }
        }

    }

    /**
     * Shows the unattended-access PIN dialog on the calling thread, for ClientWaitCustomPassword
     * and after UaLoginFailed. If the fragment manager refuses the show with
     * IllegalStateException, the session is ended instead of left waiting.
     */
    private fun requestPinForNewUnattendedAccess(
    ) {
        val fragmentManager: FragmentManager? = activity?.supportFragmentManager
        if (fragmentManager == null) return
        try {
            val fragment = UnattendedPasswordFragment()
            fragment.show(fragmentManager, "new_unattended_password_fragment")
        } catch (exception: IllegalStateException) {
            Log.d("IllegalStateFragment", "requestPinForNewUnattendedAccess() IllegalStateException()")
            setControlState(true)
        }

    }

    /**
     * Replaces the stored parameters without touching the bridge. The next connect, history write
     * or key dialog uses them.
     */
    fun updateConnectionParameters(connectionParameters: ConnectionParameters) {
        this.connectionParameters = connectionParameters
    }

    /**
     * Resolves the tag to its cached fragment. It shows the instance the fragment manager already
     * holds under that tag, or adds the fragment under it. Tags other than the four known ones
     * resolve to the instructions fragment. The soft keyboard is hidden afterwards, except for the
     * people list.
     */
    fun showFragment(tag: String) {
        val fragment = when (tag) {
            "meeting_people_fragment" -> getOrCreateMeetingPeopleFragment()
            "progress_fragment_tag" -> getOrCreateConnectToFragment()
            "instructions_fragment_tag" -> getOrCreateInstructionsFragment()
            "file_transfer_fragment" -> getOrCreateFileTransferFragment()
            "chat_fragment" -> {
                // While the keyboard is up, focus moves from the interceptor field to the chat
                // message input.
                if (activity.isKeyboardVisible()) {
                    getOrCreateKeyboardInterceptor().editText.clearFocus()
                    getChatPresenter().requestMessageFocus()
                }
                // Text input with the multi-line flag
                getChatPresenter().binding?.messageEditText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                // The message input gets its text type back above, because onBackPressed sets it
                // to TYPE_NULL when the chat closes.
                getOrCreateChatFragment()
            }
            else -> getOrCreateInstructionsFragment()
        }
        // A fragment still registered under the tag, such as one hidden by hideFragment, is shown
        // again rather than added a second time.
        val existingFragment = activity?.supportFragmentManager?.findFragmentByTag(tag)
        if (existingFragment != null) {
            activity?.supportFragmentManager?.beginTransaction()?.let { transaction ->
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                transaction.show(existingFragment)
                transaction.commit()
            }
            fragmentVisible = true
        } else {
            activity?.supportFragmentManager?.beginTransaction()?.let { transaction ->
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                // findFragmentByTag in onBackPressed and screenUpdate looks the fragment up later
                // by this tag.
                transaction.add(R.id.fragmentContainerBroadcast, fragment, tag)
                transaction.commit()
            }
            fragmentVisible = true
        }
        if (tag != "meeting_people_fragment") {
            activity?.hideSoftKeyboardOrNothing()
        }
    }

    /**
     * Shows a short toast, then runs continueAction on the main thread. The action still runs when
     * no activity is attached and the toast is skipped.
     */
    private fun showErrorWithAction(@StringRes stringResId: Int, continueAction: () -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            activity?.let { Toast.makeText(it, stringResId, Toast.LENGTH_SHORT).show() }
            continueAction()
        }
    }

    /**
     * Works like showErrorWithAction, but with text already built, such as the bridge's message.
     */
    private fun showErrorMessage(errorMessageTextString: String, continueAction: () -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            activity?.let { Toast.makeText(it, errorMessageTextString, Toast.LENGTH_SHORT).show() }
            continueAction()
        }
    }

    /**
     * Opens the chat. Only one toolbar presenter exists per mode, so in a meeting the chat badge
     * is cleared, and in remote control the toolbar presenter's start is called.
     */
    override fun onShowMenu() {
        activity?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        showFragment("chat_fragment")
        getOrCreateToolbarMeetingPresenter()?.resetChatCount()
        getOrCreateToolbarRemoteControlPresenter()?.start()
    }

    /**
     * Ends the session. With remoteControl true it also counts a normally ended session: the
     * integer under the preferences_show_rate_dialog_counter key goes up by one, say from 3 to 4,
     * and isSessionEndNormally is set.
     */
    override fun setControlState(remoteControl: Boolean) {
        // Ending the session lets the coming Disconnected close the activity again.
        exiting = false
        if (remoteControl) {
            // Counts finished sessions for the rate dialog
            val sharedPref = CoreServiceSingleton.instance.preferences
            val preferenceKeyName: String? = CoreServiceSingleton.instance.context?.getString(R.string.preferences_show_rate_dialog_counter)
            val preferenceValue: Int = sharedPref.getInt(preferenceKeyName, 0) + 1

            val editor = sharedPref.edit()
            editor.putInt(preferenceKeyName, preferenceValue)
            editor.apply()
            CoreServiceSingleton.instance.isSessionEndNormally = true
        }

        GlobalScope.launch(Dispatchers.IO) {
            // The stop runs on the IO dispatcher, so this method returns before the bridges stop.
            // Because exiting was just cleared, the Disconnected state that follows closes the
            // activity.
            clientBridge.stop()
            if (connectionMode == ConnectionMode.MEETING) {
                serverBridge.stop()
            }
        }
    }

    override fun onControl() {
        showFragment("instructions_fragment_tag")
    }

    override fun onKeyboard() {
        remoteControlBridge.requestControl()
    }

    /**
     * Toggles the soft keyboard that feeds the interceptor field. The visibility listener is
     * attached on the first call only. A visible keyboard is then hidden and the field unfocused.
     * A hidden keyboard is shown after the field gets back the input type saved when the
     * interceptor was built.
     */
    override fun onScreen() {
        if (!keyboardListenerAttached) {
            activity.addKeyboardVisibilityListener(KeyboardVisibilityListener(this))
            keyboardListenerAttached = true
        }
        val isVisible = activity.isKeyboardVisible()
        Log.d("SoftKeyboard", "isVisible = $isVisible")
        if (isVisible) {
            val interceptor = getOrCreateKeyboardInterceptor()
            interceptor.editText.clearFocus()
            CoreServiceSingleton.instance.hideSoftKeyboard(interceptor.editText)
        } else {
            val interceptor = getOrCreateKeyboardInterceptor()
            interceptor.editText.setInputType(interceptor.inputType)
            interceptor.editText.requestFocus()
            CoreServiceSingleton.instance.showSoftKeyboard(interceptor.editText)
        }
    }

    override fun onSound() {
        activity?.let { BroadcastImageActivity.updateDisplaySize(it) }
    }

    override fun onPeopleClicked() {
        activity?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        showFragment("meeting_people_fragment")
    }

    /**
     * Reopens the keyboard only when it is hidden, because calling onScreen while it is up would
     * hide it.
     */
    override fun refresh() {
        if (!activity.isKeyboardVisible()){
            onScreen()
        }
    }

    /**
     * Forwards messageText to the client bridge's sendMessage.
     */
    override fun onMessageReceived(messageText: String) {
        clientBridge.sendMessage(message = messageText)
    }

    /**
     * Publishes this device's own mic state to the people list, keyed by the session ID from
     * CoreServiceSingleton.
     */
    override fun onMicChanged(isOn: Boolean) {
        getOrCreateMeetingPeopleFragment().setVoiceContext(ClientVoiceContext(CoreServiceSingleton.instance.sessionId, isOn))
    }

    override fun onMore() {
        showFragment("file_transfer_fragment")
    }

    fun finishActivity() {
        activity?.finish()
    }

    /**
     * The cursor image changes only while the cursor view is visible, but the cursorCode is updated
     * first. Code 2 shows an animated progress drawable padded 8 dp left and top and 2 dp right.
     * Every other code clears the padding, and unmapped codes use the default cursor image. Any
     * exception falls back to the default cursor.
     */
    override fun mouseCursorChanged(code: Long) {

        // Runs on the main thread. Without an activity, or without a cursor view in its layout,
        // nothing changes.
        GlobalScope.launch(Dispatchers.Main) {
            val cursorImageView: CursorImage =
                activity?.findViewById<CursorImage>(R.id.cursor) ?: return@launch

            if (cursorImageView.visibility == View.VISIBLE) {
                cursorImageView.cursorCode = code

                Log.d("Other", "Index = $code")

                try {
                    if (code == 2L) {
                        cursorImageView.setImageDrawable(
                            ContextCompat.getDrawable(
                                cursorImageView.context,
                                R.drawable.animator_ic_remote_control_progressbar
                            )
                        )
                        // An AnimatedVectorDrawable does not animate until it is started, so the
                        // progress drawable is started right after it is set.
                        cursorImageView.drawable?.let {
                            if (it is AnimatedVectorDrawable) {
                                it.start()
                            }
                        }
                        val padding = CoreServiceSingleton.instance.dpToPx(8)
                        cursorImageView.setPadding(
                            padding, padding, CoreServiceSingleton.instance.dpToPx(2), 0
                        )
                    } else {
                        val res = when (code) {
                            1L -> R.mipmap.ic_remote_control_caret
                            5L -> R.mipmap.ic_remote_control_arrow_left
                            6L -> R.mipmap.ic_remote_control_arrow_right
                            7L -> R.mipmap.ic_remote_control_arrow_horizontal
                            8L -> R.mipmap.ic_remote_control_arrow_vertical
                            11L -> R.mipmap.ic_remote_control_hand
                            else -> R.mipmap.ic_remote_control_cursor
                        }
                        cursorImageView.setImageResource(res)
                        cursorImageView.setPadding(0, 0, 0, 0)
                    }
                } catch (e: Exception) {
                    Log.d("Other", "changeCursor Exception")
                    cursorImageView.setImageResource(R.mipmap.ic_remote_control_cursor)
                    cursorImageView.setPadding(0, 0, 0, 0)
                }
            }
        }
    }

    /**
     * Writes a history record only in remote-control mode and only when parameters are set. It may
     * run several times per session (ClientConnected, ClientLoggedIn, ClientStarted), and each run
     * stamps the current Date. Values freshly reported by the
     * server win. A missing systemId or an empty name falls back to the stored record, and a
     * user-edited stored name and the stored comment are always kept. For example, a stored edited name "Office PC" stays
     * even when the server reports "DESKTOP-1".
     */
    fun addItemInHistoryDatabase() {
        // Checked on the caller's thread, before the coroutine reads the field again.
        if (connectionParameters == null) {
            Log.d("Encryption", "connectionParameters == null")
            return
        }
        if (connectionMode == ConnectionMode.MEETING) return

        // Server info and the stored row are read on the IO dispatcher, and only the name
        // announcement goes back to the main thread.
        GlobalScope.launch (Dispatchers.IO) {
            val serverSystemInfo: SystemInfo? = clientBridge.serverSystemInfo()
            val db = ZalteZaDatabase.getDatabase(activity?.applicationContext).zalteZaDao()
            var systemId: SystemId = serverSystemInfo?.systemId ?: SystemId.Unknown
            var computerName: String = serverSystemInfo?.computerName ?: ""
            var isComputerNameEdited = false
            val existingConnection = db.getItemById(connectionParameters!!.serverId)
            if (existingConnection != null) {
                Log.d("Database", "getItemById() $existingConnection")
                if (existingConnection.systemId != SystemId.Unknown && systemId == SystemId.Unknown) systemId =
                    existingConnection.systemId
                if (existingConnection.computerName != "" && computerName == "") computerName =
                    existingConnection.computerName
                if (existingConnection.isComputerNameEdited) computerName =
                    existingConnection.computerName
                isComputerNameEdited = existingConnection.isComputerNameEdited
            }
            // The row takes its encryption flag and RSA key from the current parameters and its
            // comment from the stored row. With no stored row, the comment is null.
            val databaseItem: ZalteZaModel = ZalteZaModel(
                connectionParameters?.serverId ?: "db_ err or_",
                computerName,
                serverSystemInfo?.systemId ?: systemId,
                Date(),
                connectionParameters?.encryptionRequired ?: false,
                connectionParameters?.rsaKey ?: "",
                existingConnection?.comment,
                isComputerNameEdited
            )
            // Once the partner has reported itself, a ConnectToFragment created later shows this
            // name with is_computer_name true. A fragment that already exists keeps its arguments.
            // The name is announced once, when it first comes with the partner's report.
            val announce = serverSystemInfo != null && computerName != connectionId
            // Remembering the name makes the next announcement wait for a different name. For
            // example, if the partner reports "DESKTOP-1" on ClientConnected and again on
            // ClientLoggedIn, only the first run announces it.
            if (announce) connectionId = computerName
            activity?.lifecycleScope?.launch(Dispatchers.Main) {
                if (announce && computerName != "") notificationFragment?.presentNotificationComputerNameUpdate(computerName)
            }

            db.insert(databaseItem)
            Log.d("Database", "Item added in DB $databaseItem")
        }
    }

    /**
     * Runs only in meeting mode. If the list arrives empty and the server's system info is known,
     * an entry built from that info is added, and this device's own connection from
     * CoreServiceSingleton is always appended. For example, two reported participants make a list
     * of three, which becomes peopleCount. An empty list with no server info leaves only this
     * device, a count of 1.
     */
    override fun onAlienConnected(list: ArrayList<AlienConnection>) {
        if (connectionMode != ConnectionMode.MEETING) return

        if (list.size == 0){
            clientBridge.serverSystemInfo()?.apply {
                list.add(AlienConnection("", false, this,
                    AudioParameters(true, true)))
            }
        }
        list.add(CoreServiceSingleton.instance.alienConnection)
        list.forEach {
            Log.d("Other", "alien ${it.clientIdentity}")
        }

        GlobalScope.launch(Dispatchers.Main) {
            // The field is assigned after the push, or getMeetingPeopleFragment would already push
            // this list and leave no change to report. The returned join and leave notifications
            // become overlays.
            val notifications = getOrCreateMeetingPeopleFragment().updateAlienConnections(list)
            alienConnections = list
            Log.d("UserNotification", notifications.toString())
            notifications.forEach {
                getOrCreateNotificationFragment().presentNotification(it.username, it.joined)
            }
            getOrCreateToolbarMeetingPresenter()?.peopleCount = list.size
            // Re-publishes this device's mic state so the refreshed list shows it. False is used
            // when no meeting toolbar presenter exists.
            onMicChanged(getOrCreateToolbarMeetingPresenter()?.isMicEnabled() ?: false)
        }
    }

    /**
     * Built once with show_title set. Every tag that showFragment does not know also lands here.
     */
    private fun getOrCreateInstructionsFragment(): InstructionsFragment {
        if (instructionsFragment == null) {
            instructionsFragment = InstructionsFragment().apply {
                arguments = Bundle().apply { putBoolean("show_title", true) }
            }
        }
        return instructionsFragment!!
    }

    /**
     * The arguments are fixed when the fragment is first built. An announced computer name wins,
     * flagged with is_computer_name true. Otherwise the session's own ID is used, the server ID in
     * remote control or the invitation ID in a meeting, flagged false. For example, a
     * remote-control fragment built for server ID 123456789 before any announcement shows
     * 123456789.
     */
    fun getOrCreateConnectToFragment(): ConnectToFragment {
        if (connectToFragment == null) {
            connectToFragment =
                ConnectToFragment().apply {
                    if (connectionId != null) {
                        arguments =
                            Bundle().apply {
                                putString(
                                    "connection_id_bundle",
                                    connectionId,
                                )
                                putBoolean("is_computer_name", true)
                            }
                    } else {
                        val connectionId =
                            when (connectionMode) {
                                ConnectionMode.REMOTE_CONTROL -> connectionParameters?.serverId
                                ConnectionMode.MEETING -> connectionParameters?.invitationId
                            }
                        val bundle =
                            Bundle().apply {
                                putString("connection_id_bundle", connectionId)
                                putBoolean("is_computer_name", false)
                            }
                        arguments = bundle
                    }
                }
        }
        return connectToFragment!!
    }

    /**
     * The overlay for join, leave, chat, recording, name-update and connected notifications, built
     * once with empty arguments.
     */
    fun getOrCreateNotificationFragment(): BroadcastOverlayFragment {
        if (notificationFragment == null) {
            notificationFragment =
                BroadcastOverlayFragment().apply {
                    arguments = Bundle()
                }
        }
        return notificationFragment!!
    }

    /**
     * Requires an attached activity whose layout holds R.id.keyboardInterceptor. The wrapper is
     * built once and reused.
     */
    fun getOrCreateKeyboardInterceptor(): KeyboardInterceptor {
        if (keyboardInterceptor == null) {
            keyboardInterceptor =
                KeyboardInterceptor(editText = activity?.findViewById<CustomEditText>(R.id.keyboardInterceptor)!!)
        }
        return keyboardInterceptor!!
    }


    /**
     * Captures the field's input type at construction, so onScreen can restore it each time it
     * shows the keyboard.
     */
    inner class KeyboardInterceptor(val editText: EditText) {
        val inputType = editText.inputType
    }

    /**
     * Delivers the message to the chat fragment first. When the chat is not on screen, the message
     * also shows as an overlay and raises the unread count of this mode's toolbar presenter. An
     * open chat gets no badge.
     */
    override fun onChatMessage(message: ChatMessage) {
        GlobalScope.launch(Dispatchers.Main) {
            getOrCreateChatFragment().onNewMessageCoroutine()
            if (activity == null) return@launch
            Log.d("RestoreState", "chatFragment.isVisible = ${getOrCreateChatFragment().isVisible}")
            if (!getOrCreateChatFragment().isVisible) {
                getOrCreateNotificationFragment().presentMessageNotification(message)
                Log.d("RestoreState", "toolbarMeetingPresenter = ${getOrCreateToolbarMeetingPresenter()}")
                getOrCreateToolbarMeetingPresenter()?.incrementChatCount()
                getOrCreateToolbarRemoteControlPresenter()?.incrementBadge()
            }
        }
    }

    override fun onChatTypeNotification(clientId: String, computerName: String, isTyped: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {
            getChatPresenter().setUserTyping(clientId, computerName, isTyped)
        }
    }

    /**
     * Other participants' voice state goes to the people list, and onMicChanged sends this
     * device's own state through the same call.
     */
    override fun onClientVoiceContext(context: ClientVoiceContext) {
        Log.d("Other", "voiceContext $context")
        getOrCreateMeetingPeopleFragment().setVoiceContext(context)
    }

    private fun getOrCreateChatFragment(): ChatFragment {
        if (chatFragment == null) {
            chatFragment = ChatFragment()
        }
        return chatFragment!!
    }

    fun getChatPresenter(): ChatPresenter {
        return chatPresenterLazy
    }

    private fun getOrCreateFileTransferFragment(): UploadFilesFragment {
        if (fileTransferFragment == null) {
            fileTransferFragment = UploadFilesFragment()
        }
        return fileTransferFragment!!
    }

    /**
     * Every call pushes alienConnections again, so onAlienConnected assigns that field only after
     * its own push.
     */
    private fun getOrCreateMeetingPeopleFragment(): MeetingPeopleFragment {
        if (meetingPeopleFragment == null) {
            meetingPeopleFragment = MeetingPeopleFragment()
        }
        alienConnections?.let { meetingPeopleFragment?.updateAlienConnections(it) }
        return meetingPeopleFragment!!
    }

    /**
     * Builds the unattended-access panel inside the connect fragment on the main thread. With a
     * negative index, the known users are listed. A lone "#" gives the begin_another text, and a
     * lone name gives that name, each followed by the end text. Several entries drop each "#" and
     * join the rest, so ["Ann", "#", "Bob"] becomes "Ann, Bob ", and all "#" gives the begin_other
     * text. A valid index names that one user after the established text.
     */
    override fun unattendedAccessUsersList(
        list: ArrayList<String>,
        UserWithRaInConnectionIndex: Int
    ) {
        val activity = activity ?: return
        activity.lifecycleScope.launch(Dispatchers.Main) {
            // The connect fragment's view must already exist, because its binding is dereferenced
            // below.
            val connectToFragment = getOrCreateConnectToFragment()
            val context = connectToFragment.context
            var view: View? = null
            if (context != null) {
                val inflater = LayoutInflater.from(context)
                view =
                    inflater.inflate(
                        R.layout.fragment_unattended_access_new,
                        connectToFragment.binding!!.containerUnattendedAccessLayout,
                        false,
                    )
                view.findViewById<Button>(R.id.buttonConnect)
                    .setOnClickListener(PrimaryClickListener(connectToFragment))
                view.findViewById<Button>(R.id.buttonUsePin)
                    .setOnClickListener(ClearViewsClickListener(connectToFragment))
                val stringBuilder = StringBuilder()
                if (UserWithRaInConnectionIndex < 0) {
                    if (list.size == 1) {
                        if (list.first() == "#") {
                            stringBuilder
                                .append(context.getString(R.string.fragment_unattended_access_new_explain_begin_another))
                                .append(" ")
                                .append(context.getString(R.string.fragment_unattended_access_new_explain_text_end))
                        } else {
                            stringBuilder
                                .append(list.first())
                                .append(" ")
                                .append(context.getString(R.string.fragment_unattended_access_new_explain_text_end))
                        }
                    } else if (list.size > 1) {
                        // "#" marks a user without a name
                        val newList = ArrayList<String>()
                        for (i in list) {
                            if (i != "#") {
                                newList.add(i)
                            }
                        }
                        if (newList.size > 0) {
                            for ((index, i) in newList.withIndex()) {
                                stringBuilder.append(i)
                                if (index != newList.lastIndex) {
                                    stringBuilder.append(",")
                                }
                                stringBuilder.append(" ")
                            }
                        } else {
                            stringBuilder
                                .append(context.getString(R.string.fragment_unattended_access_new_explain_begin_other))
                        }
                    }
                    view.findViewById<Button>(R.id.buttonUsePin)
                        .setText(R.string.fragment_unattended_access_new_join_active_session)
                    view.findViewById<Button>(R.id.buttonUsePin).visibility =
                        if (generalAccessEnabled) View.VISIBLE else View.GONE
                } else {
                    val userString: String
                    // An index past the list is recorded and then treated as an unnamed user, so
                    // only the established text is shown.
                    if (UserWithRaInConnectionIndex in 0..list.lastIndex) {
                        userString = list[UserWithRaInConnectionIndex]
                    } else {
                        FirebaseCrashlytics.getInstance().recordException(
                            IndexOutOfBoundsException("mUserList[UserWithRaInConnectionIndex] == NULL"),
                        )
                        userString = "#"
                    }
                    stringBuilder.append(context.getString(R.string.fragment_unattended_access_new_explain_established))
                    if (userString != "#") {
                        stringBuilder.append(" ").append(userString)
                    }
                    view.findViewById<Button>(R.id.buttonUsePin)
                        .setText(R.string.fragment_unattended_access_new_use_pin)
                    view.findViewById<Button>(R.id.buttonUsePin).visibility =
                        if (generalAccessEnabled) View.VISIBLE else View.GONE
                }
                view.findViewById<TextView>(R.id.textViewExplain).text = stringBuilder.toString()
            }
            connectToFragment.binding!!.containerUnattendedAccessLayout.addView(view)
            connectToFragment.unattendedVisible = true
        }
    }

    /**
     * Turns an invitation into parameters and connects through connect. InvitationType.getType
     * must recognize the type, or the !! throws.
     */
    override fun onConnectByInvitationId(invitationInfo: InvitationInfo) {
        connect(ConnectionParameters(
            serverId = invitationInfo.serverId,
            invitationId = invitationInfo.invitationId,
            invitationType = InvitationType.getType(invitationInfo.type)!!
        ))
    }

    /**
     * Sets connectionError first, which silences the later disconnected toast, then picks a toast
     * and a follow-up per reason. Reasons that end the session call setControlState(false), so
     * they never count towards the rate dialog. TerminatedByUser only finishes the activity, and
     * the 2FA and unattended-login failures ask again. Unlisted reasons show the generic reason
     * text followed by the bridge's message.
     */
    override fun onError(error: ClientDisconnectReasonCode, clientCode: Int, message: String) {
        connectionError = true

        when(error) {
            ClientDisconnectReasonCode.KeyError -> {
                // Key errors apply only to remote control. A meeting gets no toast or dialog for
                // them.
                if (connectionMode == ConnectionMode.MEETING) return
                showErrorWithAction(R.string.error_wrong_security_key) { showEncryptionKeyDialog() }
            }
            ClientDisconnectReasonCode.MissingSecurityKey -> {
                if (connectionMode == ConnectionMode.MEETING) return
                // The history row is written first, so the key entered in the dialog can be stored.
                showErrorWithAction(R.string.error_missing_security_key, ActionRunner(4, this))
            }
            ClientDisconnectReasonCode.TerminatedByUser -> {
                showErrorWithAction(R.string.error_terminated_by_user) { finishActivity() }
            }
            ClientDisconnectReasonCode.LoginFailed -> {
                showErrorMessage(message) { setControlState(false) }
            }
            ClientDisconnectReasonCode.ConnReqFailed -> {
                // Only client code 101 is reported as a wrong meeting ID. Any other code under
                // ConnReqFailed gets the generic text.
                if (clientCode == 101) {
                    showErrorWithAction(R.string.error_wrong_meeting_id) { setControlState(false) }
                } else {
                    showErrorMessage(errorMessage(ErrorCodeType.ClientDisconnectReason, error.code) + ": " + message) {}
                }
            }
            ClientDisconnectReasonCode.UaLoginFailed -> {
                showErrorWithAction(R.string.unattended_password_toast_error) {}
                // The PIN dialog is requested right away on this thread, without waiting for the
                // toast's coroutine.
                requestPinForNewUnattendedAccess()
            }
            ClientDisconnectReasonCode.Login2FaFailed, ClientDisconnectReasonCode.UaLogin2FaFailed -> {
                // The partner keeps waiting: the refusal is shown and the code asked again.
                showErrorMessage(message) {}
                request2FaCode()
            }
            ClientDisconnectReasonCode.SessionCannotConnect -> {
                showErrorWithAction(R.string.error_connection_prevented) { }
            }
            ClientDisconnectReasonCode.LoginFailedExt -> {
                showErrorWithAction(R.string.error_login_failed_ext) { setControlState(false) }
            }
            ClientDisconnectReasonCode.IncomingConnectionsForbidden -> {
                showErrorWithAction(R.string.error_connection_blocked) { setControlState(false) }
            }
            ClientDisconnectReasonCode.EncryptionDenied -> {
                // ActionRunner kind 3 keeps the screen open for InsecureRequestDialog.
                showErrorWithAction(R.string.error_insecure_connection_expected, ActionRunner(3, this))
            }
            else -> {
                showErrorMessage(errorMessage(ErrorCodeType.ClientDisconnectReason, error.code) + ": " + message) {}
            }
        }
    }

    override fun onIsSecureDesktop(isSecureDesktop: Boolean) {

    }

    override fun onIsGeneralAccessEnable(isGeneralAccessEnabled: Boolean) {
        this.generalAccessEnabled = isGeneralAccessEnabled
    }

    override fun onIsModernScreenConfig(isModernConfig: Boolean) {
    }

    /**
     * Only the start of a recording is shown here. False changes nothing in this method.
     */
    override fun onSessionVideoRecord(enabled: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {
            if (enabled && activity != null) {
                getOrCreateNotificationFragment().presentRecordNotification()
            }
        }
    }

    /**
     * Routes every touch on the screen view. While the remote-control toolbar reports a
     * connection, the images are locked and the cursor unlocked, so touches move the cursor.
     * Otherwise, which includes every meeting, touchCallback is disabled and the cursor locked.
     * The event then goes to the cursor view and to the image gestures.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (getOrCreateToolbarRemoteControlPresenter()?.isConnected() == true) {
            activity?.touchCallback?.let {
                lockView(it)
                for(image in it.adapter.imageArray) {
                    lockView(image)
                }
            }
            activity?.findViewById<CursorImage>(R.id.cursor)?.let { unlockView(it) }
        } else {
            activity?.touchCallback?.disable()
            activity?.findViewById<CursorImage>(R.id.cursor)?.let { lockView(it) }
        }
        activity?.findViewById<CursorImage>(R.id.cursor)?.onTouchEvent(event)

        activity?.touchCallback?.let {
            // ACTION_MASK strips the pointer index, so events from a second finger compare equal
            // to the constants.
            when (event?.action?.and(MotionEvent.ACTION_MASK)) {
                // A new gesture locks the pager against swiping, stops both spring animations and
                // clears ignoreFling.
                MotionEvent.ACTION_DOWN -> {
                    it.ignoreFling = false
                    it.viewPager.lock()
                    it.hidden = true
                    it.gestureListener.xSpring.cancel()
                    it.gestureListener.ySpring.cancel()
                }
                MotionEvent.ACTION_UP -> {
                    it.viewPager.unlock()
                    it.hidden = false
                    it.lastImageOffset = 0f
                }
                MotionEvent.ACTION_POINTER_UP -> {
                    it.ignoreFling = true
                    Log.d("ZoomableImageFling", "ACTION_POINTER_UP")
                }
            }
            if (event != null) {
                // Events the gesture detector does not consume go to the current image, which gets
                // the drag listener first.
                if (!it.gestureDetector.onTouchEvent(event)) {
                    it.currentImage().apply {
                        setDragViewPager(it.imageDragListener)
                        onTouchEvent(event)
                    }
                } else {
                    Log.d("ZoomableImageFling", "DETECT Fling")
                }
            }
        }
        // Always consumes the event, so the view keeps receiving the rest of each gesture.
        return true
    }

    /**
     * Sets exiting so the coming Disconnected leaves the activity open, stops the client off the
     * main thread, and opens the key dialog. Remote control passes the server ID and stored RSA
     * key, and a meeting passes empty strings. The null third argument is where ConnectController
     * passes a history row position.
     */
    private fun showEncryptionKeyDialog() {
        exiting = true
        GlobalScope.launch(Dispatchers.IO) {
            clientBridge.stop()
        }
        val serverId: String = if (connectionMode == ConnectionMode.REMOTE_CONTROL) {
            connectionParameters?.serverId ?: ""
        } else {
            ""
        }
        val rsaKey:String = if (connectionMode == ConnectionMode.REMOTE_CONTROL) {
            connectionParameters?.rsaKey ?: ""

        } else {
            ""
        }

        activity?.supportFragmentManager?.let { fragmentManager ->
            EncryptionKeyAlertDialog.newInstance(serverId, rsaKey, null).show(fragmentManager, "encryption_key_fragment")
        }
    }

    /**
     * Called on ClientStarted. It writes the history row and shows the connected overlay, and
     * without an activity it does neither.
     */
    private fun onServerConnected() {
        if (activity == null) return
        addItemInHistoryDatabase()
        activity?.lifecycleScope?.launch(Dispatchers.Main) {
            getOrCreateNotificationFragment().presentSessionConnectedNotification()
        }
    }

    /**
     * The first frame hides the connect fragment. It is looked up by tag, and the cached instance
     * is used when none is registered; that instance is not visible, so it is left alone.
     */
    override fun screenUpdate(bitmap: Bitmap, index: Int) {
        val connectFragment: Fragment =
            activity?.supportFragmentManager?.findFragmentByTag("progress_fragment_tag") ?: getOrCreateConnectToFragment()
        if (connectFragment.isVisible) {
            hideFragment(connectFragment)
        }
        GlobalScope.launch(Dispatchers.Main) {
            activity?.touchCallback?.let {
                // The bitmap goes to the page given by index only in WINDOWS multi-monitor mode.
                // Otherwise, for example with index 2, it goes to page 0.
                val i = if (clientBridge.screenConfig?.multiMonitorMode == MultiMonitorMode.WINDOWS) index else 0
                Log.d("ViewPager", "setImage() monitorIndex = $i")
                it.adapter.imageArray[i].setImageBitmap(bitmap)
            }
        }
    }

    /**
     * Hides rather than removes, so showFragment later finds the same instance by tag and shows it
     * again. The activity is told once the commit has been requested.
     */
    fun hideFragment(fragment: Fragment) {
        activity?.supportFragmentManager?.beginTransaction()?.let { transaction ->
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
            transaction.hide(fragment)
            transaction.commit()
        }
        activity?.onFragmentHidden()
        fragmentVisible = false
    }

    /**
     * Sets the page count, then the toolbar's monitor number, one-based: activeMonitorIndex 0
     * shows as 1, and -2 passes -1. The -2 check waits 200 ms and reads the index again, so a
     * change during the wait is taken into account.
     */
    override fun screenConfigUpdate(screenConfig: ScreenConfig) {
        GlobalScope.launch(Dispatchers.Main) {
            // Only WINDOWS multi-monitor mode gets one page per monitor, and any other mode is a
            // single page.
            activity?.touchCallback?.setMonitorsCount(
                if (screenConfig.multiMonitorMode == MultiMonitorMode.WINDOWS) screenConfig.monitorsCount else 1
            )
            getOrCreateToolbarRemoteControlPresenter()?.setMonitorIndex(clientBridge.activeMonitorIndex + 1)
            delay(200L)
            // -2: no single monitor is active
            if (clientBridge.activeMonitorIndex == -2) {
                activity?.touchCallback?.showYourself(0L)
            }
        }
    }

    /**
     * The cursor view is shown only while remote control is enabled, and mouseCursorChanged
     * ignores changes while the view is hidden.
     */
    override fun remouteControlEnabledChange(enabled: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {
            if (connectionMode == ConnectionMode.REMOTE_CONTROL) {
                getOrCreateToolbarRemoteControlPresenter()?.setEnabledState(enabled)
            }
            activity?.findViewById<CursorImage>(R.id.cursor)?.visibility = if (enabled) View.VISIBLE else View.GONE
        }
    }

    /**
     * Turns the enum name into words for the status line. Each uppercase letter after the first
     * starts a lowercase word, so ClientLoggedIn becomes "Client logged in".
     */
    override fun stateChanged(state: State) {
        GlobalScope.launch(Dispatchers.Main) {
            val fragment = getOrCreateConnectToFragment()
            // The status line changes only when the connect fragment's view exists, and statusText
            // is stored on the fragment together with it.
            fragment.view?.findViewById<TextView>(R.id.textViewConnectionStatus)?.let {
                val nameBuilder = StringBuilder()
                val stateString = state.toString()
                for (c in stateString) {
                    if (nameBuilder.isEmpty()) {
                        nameBuilder.append(c.uppercaseChar())
                    } else if (c.isUpperCase()) {
                        nameBuilder.append(" ").append(c.lowercaseChar())
                    } else {
                        nameBuilder.append(c)
                    }
                }
                val stateCapitalLetter = nameBuilder.toString()
                fragment.statusText = stateCapitalLetter
                it.text = stateCapitalLetter
            }

            // Side effects per state. States not listed change only the status text.
            when(state) {
                State.Disconnected -> {
                    if (!connectionError) {
                        Toast.makeText(
                            CoreServiceSingleton.instance.context,
                            R.string.state_disconnected,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    if (!exiting) {
                        finishActivity()
                    }
                }

                State.ClientConnectionInProgress -> {
                    getOrCreateConnectToFragment().startAction()
                }

                State.ClientConnected -> {
                    addItemInHistoryDatabase()
                }

                State.ClientLoggedIn -> {
                    // ClientLoggedIn also applies the meeting toolbar's mic and sound settings. In
                    // remote control that presenter is null, so only the history write happens.
                    GlobalScope.launch(Dispatchers.IO) {
                        addItemInHistoryDatabase()
                    }
                    GlobalScope.launch(Dispatchers.Main) {
                        getOrCreateToolbarMeetingPresenter()?.toggleMicAndSound()
                    }
                }

                State.ClientWait2FaCode, State.ClientWaitSvUa2FaCode -> {
                    request2FaCode()
                }

                State.ClientWaitCustomPassword -> {
                    requestPinForNewUnattendedAccess()
                }

                // Adds an unattended-access panel whose buttons use SecondaryClickListener and
                // ResetViewsClickListener, the other pair from the one unattendedAccessUsersList
                // uses.
                State.ClientUnattendedAccessManageEntranceMode -> {
                    val connectFragment = getOrCreateConnectToFragment()
                    var unattendedAccessNewView: View? = null
                    val context = connectFragment.context
                    if (context != null) {
                        val inflater = LayoutInflater.from(context)
                        unattendedAccessNewView =
                            inflater.inflate(
                                R.layout.fragment_unattended_access_new,
                                connectFragment.binding!!.containerUnattendedAccessLayout,
                                false,
                            )
                        unattendedAccessNewView.findViewById<Button>(R.id.buttonConnect)
                            .setOnClickListener(SecondaryClickListener(connectFragment))
                        unattendedAccessNewView.findViewById<Button>(R.id.buttonUsePin)
                            .setOnClickListener(ResetViewsClickListener(connectFragment))
                        unattendedAccessNewView.findViewById<TextView>(R.id.textViewExplain)
                    }
                    // Like the other panel, it is removed by ResetStateCoroutine when the session
                    // reaches ClientStarted.
                    connectFragment.binding!!.containerUnattendedAccessLayout.addView(unattendedAccessNewView)
                    connectFragment.unattendedVisible = true
                }

                State.ClientUnattendedAccessSelectConnectionPath -> {
                    clientBridge.clientUnattendedAccessSelectConnectionPath()
                }

                // The session is running: it is saved and announced, and the foreground service
                // and voice start here.
                State.ClientStarted -> {
                    onServerConnected()
                    // Both steps run in order in this main-thread coroutine, so the reset finishes
                    // before the voice setup begins.
                    ResetStateCoroutine(this@BroadcastImagePresenter).run()
                    VoiceLevelStateCoroutine(this@BroadcastImagePresenter).run()
                }

                State.ClientWaitPin -> {
                    pinRequestCoroutine(this@BroadcastImagePresenter)
                }

                else -> {

                }
            }
        }
    }

    override fun stateChangedServer(state: State) {
    }

    /**
     * Returns null in remote-control mode. The presenter lives in CoreServiceSingleton.objectCache,
     * keyed by fragment class, so it outlives this object. Its callback is the event interface
     * registered for BroadcastImageActivity, which need not be this instance, and the cast
     * requires it to be a BroadcastImagePresenter.
     */
    private fun getOrCreateToolbarMeetingPresenter(): BottomToolbarMeetingPresenter? {
        // Remote control has no meeting toolbar, so callers use ?. and their meeting-only steps
        // are skipped.
        if (connectionMode == ConnectionMode.REMOTE_CONTROL) return null
        if (toolbarMeetingPresenter == null) {
            var presenter: BottomToolbarMeetingPresenter? = null
            val storedPresenter = CoreServiceSingleton.instance.objectCache[BottomToolbarMeetingFragment::class.java]
            if (storedPresenter != null) {
                try {
                    presenter = storedPresenter as BottomToolbarMeetingPresenter
                } catch (e: Exception) {
                    // A stored presenter of another type is replaced below
                }
            }
            if (presenter == null) {
                presenter = BottomToolbarMeetingPresenter()
                presenter.view =
                    CoreServiceSingleton.instance.getPresenter(BroadcastImageActivity::class.java) as BroadcastImagePresenter
                CoreServiceSingleton.instance.objectCache[BottomToolbarMeetingFragment::class.java] = presenter
            }
            toolbarMeetingPresenter = presenter
        }
        return toolbarMeetingPresenter
    }

    /**
     * Mirrors getOrCreateToolbarMeetingPresenter, but returns null outside remote-control mode.
     */
    private fun getOrCreateToolbarRemoteControlPresenter(): RemoteControlPresenter? {
        if (connectionMode != ConnectionMode.REMOTE_CONTROL) {
            Log.d(
                "RemoteControlPresenter",
                "connectionMode != REMOTE_CONTROL; getToolbarRemoteControlPresenter return NULL"
            )
            return null
        }
        if (toolbarRemoteControlPresenter == null) {
            var presenter: RemoteControlPresenter? = null
            val storedPresenter = CoreServiceSingleton.instance.objectCache[BottomToolbarRemoteControlFragment::class.java]
            if (storedPresenter != null) {
                try {
                    presenter = storedPresenter as RemoteControlPresenter
                } catch (e: Exception) {
                    // A stored presenter of another type is replaced below
                }
            }
            if (presenter == null) {
                presenter = RemoteControlPresenter()
                presenter.listener =
                    CoreServiceSingleton.instance.getPresenter(BroadcastImageActivity::class.java) as BroadcastImagePresenter
                CoreServiceSingleton.instance.objectCache[BottomToolbarRemoteControlFragment::class.java] = presenter
            }
            toolbarRemoteControlPresenter = presenter
        }
        return toolbarRemoteControlPresenter
    }

    /**
     * Closes the topmost visible panel in this order: people list, file transfer, chat,
     * instructions. Closing the chat also drops its focus and sets its input to TYPE_NULL. With no
     * panel open, the first press only warns and arms askedBeforeQuit. A press before the flag
     * resets ends the session as a normal one through setControlState(true).
     */
    fun onBackPressed() {
        val fragmentManager = activity?.supportFragmentManager
        val meetingPeople = fragmentManager?.findFragmentByTag("meeting_people_fragment")
        val chat = fragmentManager?.findFragmentByTag("chat_fragment")
        val instructions = fragmentManager?.findFragmentByTag("instructions_fragment_tag")
        val fileTransfer = fragmentManager?.findFragmentByTag("file_transfer_fragment")
        if (meetingPeople != null && meetingPeople.isVisible) {
            hideFragment(meetingPeople)
        } else if (fileTransfer != null && fileTransfer.isVisible) {
            hideFragment(fileTransfer)
        } else if (chat != null && chat.isVisible) {
            hideFragment(chat)
            getChatPresenter().clearInputFocus()
            getChatPresenter().binding?.messageEditText?.inputType = InputType.TYPE_NULL
        } else if (instructions != null && instructions.isVisible) {
            hideFragment(instructions)
        } else if (askedBeforeQuit) {
            setControlState(true)
        } else {
            askedBeforeQuit = true
            Toast.makeText(CoreServiceSingleton.instance.context, R.string.ask_before_quit, Toast.LENGTH_SHORT).show()
            // The reset runs in the activity's lifecycle scope, so it is cancelled together with
            // the activity.
            activity?.lifecycleScope?.launch(Dispatchers.IO) {
                // A second back press within this time exits
                delay(4000L)
                askedBeforeQuit = false
            }
        }
    }


    /**
     * Follow-up actions chosen by number and run after an error toast. Kinds 0, 2 and 5 end the
     * session uncounted and finish. Kind 1 shows the connect buttons and reconnects with the
     * stored parameters. Kind 4 writes history, then opens the key dialog, and kind 6 opens the
     * dialog only. Kind 7 ends the session as a counted one and finishes. Any other number throws,
     * and onError uses kinds 3 and 4.
     */
    class ActionRunner(
        private val kind: Int,
        private val presenter: BroadcastImagePresenter) : Function0<Unit> {

        override fun invoke() {
            when (kind) {
                0 -> {
                    presenter.setControlState(false)
                    presenter.finishActivity()
                }

                1 -> {
                    presenter.getOrCreateConnectToFragment().showButtons()
                    presenter.connectionParameters?.let { presenter.connect(it) }
                }

                2 -> {
                    presenter.setControlState(false)
                    presenter.finishActivity()
                }

                // Keeps the activity open for InsecureRequestDialog. exiting stops Disconnected
                // from finishing it, a DisconnectObserver watches the state for the activity's
                // lifetime, and the stop runs off the main thread.
                3 -> {
                    presenter.exiting = true
                    presenter.activity?.let {
                        presenter.lastConnectionState.observe(it, DisconnectObserver(presenter))
                    }
                    GlobalScope.launch(Dispatchers.IO) {
                        insecureRequestStopCoroutine(presenter)
                    }
                    presenter.activity?.supportFragmentManager?.let {
                        val dialog = InsecureRequestDialog()
                        dialog.show(it, "insecure_request_fragment")
                    }
                }

                4 -> {
                    presenter.addItemInHistoryDatabase()
                    presenter.showEncryptionKeyDialog()
                }

                5 -> {
                    presenter.setControlState(false)
                    presenter.finishActivity()
                }

                6 -> {
                    presenter.showEncryptionKeyDialog()
                }

                7 -> {
                    presenter.setControlState(true)
                    presenter.finishActivity()
                }

                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Writes a name into the connect fragment's ID line. Before that fragment exists, it does
     * nothing.
     */
    class ItemNameUpdater(
        val presenter: BroadcastImagePresenter,
        val name: String
    ) {
        suspend fun run() {
            val fragment = presenter.connectToFragment
            if (fragment != null) {
                fragment.binding?.textViewConnectID?.text = name
            }
        }
    }

    /**
     * Supplies the shared ChatPresenter stored in objectCache under the ChatFragment class. A
     * missing entry makes the non-null cast throw, which is caught like a wrong type. Either case
     * builds a new presenter, wires it to the presenter registered for BroadcastImageActivity, and
     * stores it.
     */
    class ClientCallbackProvider : Function0<ChatPresenter> {
        override fun invoke(): ChatPresenter {
            var presenter: ChatPresenter?
            var cached = CoreServiceSingleton.instance.objectCache.get(ChatFragment::class.java)
            try {
                presenter = cached as ChatPresenter
            } catch (e: Exception) {
                presenter = null
            }
            if (presenter == null) {
                presenter = ChatPresenter()
                val listener = CoreServiceSingleton.instance.getPresenter(BroadcastImageActivity::class.java) as BroadcastImagePresenter
                presenter.listener = listener
                CoreServiceSingleton.instance.objectCache.put(ChatFragment::class.java, presenter)
            }
            return presenter
        }

        companion object {
            /**
             * One provider is shared by every BroadcastImagePresenter as its lazy initializer.
             */
            val instance = ClientCallbackProvider()
        }
    }

    /**
     * Shows or hides the recording indicator of the notification overlay.
     */
    class SessionVideoRecordUpdater(
        private val visible: Boolean,
        private val presenter: BroadcastImagePresenter
    ) {
        suspend fun run() {
            // Showing only makes the container visible; hiding goes through hideRecordView instead.
            if (this.visible) {
                val container = presenter.getOrCreateNotificationFragment().view
                container?.visibility = View.VISIBLE
                return
            }
            presenter.getOrCreateNotificationFragment().hideRecordView()
        }
    }

    /**
     * Pairs an action with a short toast of a string resource, shown through
     * CoreServiceSingleton's context.
     */
    class ShowResIdToast(
        private val action: () -> Unit,
        val resId: Int
    ) {
        suspend fun run() {
            action()
            // The action runs before the toast.
            Toast.makeText(CoreServiceSingleton.instance.context, resId, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Works like ShowResIdToast with literal text, but shows a long toast through the application
     * context.
     */
    class ShowStringToast(
        private val action: () -> Unit,
        val text: String
    ) {
        suspend fun run() {
            action()
            val displayContext = CoreServiceSingleton.instance.context
            val applicationContext = displayContext?.applicationContext
            Toast.makeText(applicationContext, text, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Clears any unattended-access panels when the session starts. It shows the instructions only
     * if the preference is on and the session is remote control, and otherwise enters fullscreen;
     * a meeting with the preference on, for example, goes fullscreen. Finally the foreground
     * service starts for this mode.
     */
    class ResetStateCoroutine(val presenter: BroadcastImagePresenter) {
        suspend fun run() {
            val connectFragment = presenter.getOrCreateConnectToFragment()
            val binding = connectFragment.binding
            binding?.containerUnattendedAccessLayout?.removeAllViews();
            connectFragment.unattendedVisible = false
            val preferences = CoreServiceSingleton.instance.preferences
            val showInstructions = preferences.getBoolean(
                presenter.activity?.getString(R.string.preferences_switch_show_instructions_key),
                false
            ) && presenter.connectionMode == ClientControlBridge.ConnectionMode.REMOTE_CONTROL
            if (showInstructions) {
                presenter.showFragment("instructions_fragment_tag")
            } else {
                presenter.activity?.enterFullscreenMode()
            }
            CoreServiceSingleton.instance.startServiceForeground(presenter.connectionMode)
        }
    }

    /**
     * The second ClientStarted step. It writes the history row once more, then initializes the
     * client's voice control with 0 before applying the mode's settings.
     */
    class VoiceLevelStateCoroutine(val presenter: BroadcastImagePresenter) {
        suspend fun run() {
            presenter.addItemInHistoryDatabase()
            // Waits 100 ms after the history write and 50 ms after initialize before acting on the
            // mode. A meeting applies the mute settings to mic and sound, remote control to its
            // toolbar.
            delay(100)
            val voiceControl = presenter.clientBridge.voiceControl
            voiceControl.initialize(0)
            delay(50)
            val mode = presenter.connectionMode
            if (mode == ClientControlBridge.ConnectionMode.MEETING) {
                presenter.getOrCreateToolbarMeetingPresenter()?.toggleMicAndSound()
            } else if (mode == ClientControlBridge.ConnectionMode.REMOTE_CONTROL) {
                presenter.getOrCreateToolbarRemoteControlPresenter()?.stop()
            }
        }
    }
}
