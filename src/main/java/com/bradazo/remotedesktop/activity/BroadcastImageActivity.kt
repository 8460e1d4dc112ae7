/*
 * Shows the image of a remote session, in meeting or remote control mode, and ties it to a
 * BroadcastImagePresenter kept in CoreServiceSingleton so the presenter outlives recreation of
 * this activity. onCreate reads ConnectionParameters from the intent or saved state, then either
 * hands start-up to InitConnectionAction through createAndBindService, or builds the presenter
 * itself, runs the circular reveal, restores chat history and only after that starts the
 * connection and sets up the views. The presenter holds references back to this activity and its
 * fragments: initPresenter attaches them and reads fragments saved by onSaveInstanceState under
 * fixed tags, while releasePresenter and onDestroy detach them. The display size is recomputed on
 * every start, on configuration changes and during view setup, and pushed to every page image and
 * to the cursor.
 */
package com.bradazo.remotedesktop.activity

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.widget.ViewPager2
import androidx.window.layout.WindowMetricsCalculator
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bradazo.remotedesktop.BuildConfig
import com.bradazo.remotedesktop.R
import app.core.CoreServiceSingleton as Singleton
import app.addressbook.BroadcastImageAnimatorListener
import app.addressbook.BroadcastImagePresenter
import app.addressbook.connectionParamsMissingLambda
import app.addressbook.connectionStartCoroutine
import app.addressbook.DisableActionBarRunnable
import app.addressbook.HideActionBarRunnable
import app.addressbook.HideSystemBarsRunnable
import app.addressbook.InitConnectionAction
import app.addressbook.LifecycleLoggingActivity
import app.addressbook.NotificationLayoutListener
import app.addressbook.TouchForwardListener
import com.bradazo.remotedesktop.bridge.clientControl.ClientControlBridge
import com.bradazo.remotedesktop.bridge.clientControl.ClientControlBridge.ConnectionMode
import com.bradazo.remotedesktop.configs.ConnectionParameters
import com.bradazo.remotedesktop.configs.State
import com.bradazo.remotedesktop.configs.screenConfig.MultiMonitorMode
import com.bradazo.remotedesktop.customViews.cursorImage.CursorImage
import com.bradazo.remotedesktop.db.chatHistory.ChatHistoryCleaner
import com.bradazo.remotedesktop.db.chatHistory.ChatHistoryDatabase
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaDatabase
import app.dialog.PinRequestFragment
import app.dialog.TwoFactorFragment
import app.dialog.alert.EncryptionKeyAlertDialog
import app.dialog.alert.InsecureRequestDialog
import app.ui.listeners.ConnectToFragment
import app.chat.ChatFragment
import app.ui.filepick.UploadFilesFragment
import app.broadcast.overlay.BroadcastOverlayFragment
import app.ui.connect.people.MeetingPeopleFragment
import app.meeting.toolbar.BottomToolbarMeetingFragment
import app.bottomtoolbar.remotecontrol.BottomToolbarRemoteControlFragment
import com.bradazo.remotedesktop.fragments.InstructionsFragment
import app.ui.expandable.listener.ZoomableViewPagerWrapper
import com.bradazo.remotedesktop.ui.util.helpers.CoroutineHelpers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.max

/**
 * Every dialog and fragment callback implemented here forwards to the presenter or to the
 * connection bridges, so the presenter must be set before any of those dialogs can answer.
 */
class BroadcastImageActivity : LifecycleLoggingActivity(), EncryptionKeyAlertDialog.Callback,
    ConnectToFragment.Callback, PinRequestFragment.PinListener, TwoFactorFragment.TwoFactorListener,
    BroadcastOverlayFragment.Callback, InsecureRequestDialog.Callback {

    companion object {
        /**
         * Suspend function, so it must be called from a coroutine. Outside remote control mode it
         * resolves the invitation by invitationId and returns without connecting. In remote
         * control mode it copies the stored encryption settings onto connectionParameters before
         * asking the presenter to connect. A NullPointerException thrown anywhere inside,
         * including by the !! on missing parameters, ends up in connectionParamsMissingLambda.
         */
        suspend fun resolveConnection(
            activity: BroadcastImageActivity,
            connectionMode: ConnectionMode,
        ) {
            try {
                if (connectionMode != ConnectionMode.REMOTE_CONTROL) {
                    Singleton.instance.serverControlBridge.resolveInvitationRequestWithClientId(
                        "",
                        activity.connectionParameters?.invitationId!!
                    )
                    return
                }

                // The history lookup is keyed by serverId; when no item exists, the parameters
                // keep their current encryptionRequired and rsaKey values.
                val historyItem =
                    ZalteZaDatabase.getDatabase(activity).zalteZaDao()
                        .getItemById(activity.connectionParameters!!.serverId)
                if (historyItem != null) {
                    activity.connectionParameters!!.encryptionRequired = historyItem.encryptionOn
                    activity.connectionParameters!!.rsaKey = historyItem.encryptionKey
                }
                activity.presenter?.connect(activity.connectionParameters!!)
            } catch (e: NullPointerException) {
                // The handler is launched in lifecycleScope on Dispatchers.Main, so it is
                // cancelled and never runs if the activity has already been destroyed.
                activity.lifecycleScope.launch(
                    Dispatchers.Main,
                    block = { connectionParamsMissingLambda(activity) }
                )
            }
        }

        /**
         * Must run after setContentView, because every view is looked up by id. onCreate calls it
         * from the restoreChatHistory block on the main thread.
         */
        fun setupViews(
            activity: BroadcastImageActivity,
            showFakeImage: Boolean,
        ) {
            // A single wrapper is shared as the cursor's callback, as its draggable image and as
            // touchCallback. touchCallback has to be assigned before updateDisplaySize runs,
            // otherwise the page images would not receive the new size.
            val zoomableViewPagerWrapper = ZoomableViewPagerWrapper(
                activity.findViewById(R.id.viewPager),
                activity.findViewById(R.id.cursor),
            )
            activity.findViewById<CursorImage>(R.id.cursor).setCallback(zoomableViewPagerWrapper)
            activity.presenter?.let {
                activity.findViewById<CursorImage>(R.id.cursor).setKeyboardCallback(it)
            }
            activity.findViewById<CursorImage>(R.id.cursor).setDraggableImage(
                zoomableViewPagerWrapper
            )
            activity.touchCallback = zoomableViewPagerWrapper
            updateDisplaySize(activity)

            // With showFakeImage no bottom toolbar and no layout listener are added; only the
            // touch interceptor below is set up.
            if (!showFakeImage) {
                activity.presenter?.let {
                    // add the bottom toolbar that fits the session mode
                    val fragment: Fragment
                    val tag: String
                    when (it.connectionMode) {
                        ConnectionMode.MEETING -> {
                            // The presenter may already hold a toolbar fragment restored by
                            // initPresenter or kept from an earlier screen, so a new one is
                            // created only when the field is null.
                            if (it.toolbarMeetingHelper == null) {
                                it.toolbarMeetingHelper = BottomToolbarMeetingFragment()
                            }
                            fragment = it.toolbarMeetingHelper!!
                            tag = "meeting_toolbar"
                        }
                        ConnectionMode.REMOTE_CONTROL -> {
                            if (it.toolbarRemoteControlHelper == null) {
                                it.toolbarRemoteControlHelper = BottomToolbarRemoteControlFragment()
                            }
                            fragment = it.toolbarRemoteControlHelper!!
                            tag = "remote_control_toolbar"
                        }
                    }
                    // The transaction goes through the presenter's activity, which initPresenter
                    // has set to this instance; commit schedules the add, so the fragment is not
                    // attached yet when this method returns.
                    it.activity?.supportFragmentManager?.beginTransaction()?.let { transaction ->
                        transaction.add(R.id.containerBottomToolbar, fragment, tag)
                        transaction.commit()
                    }
                    // The listener gets the presenter and is called on every layout change of the
                    // toolbar container.
                    it.activity?.findViewById<FrameLayout>(R.id.containerBottomToolbar)
                        ?.addOnLayoutChangeListener(NotificationLayoutListener(it))
                }
            }
            // Touches reaching the interceptor overlay are passed to TouchForwardListener together
            // with this activity.
            activity.findViewById<FrameLayout>(R.id.touchInterceptor)
                .setOnTouchListener(TouchForwardListener(activity))
        }

        /**
         * The extra keys must match those read by onCreate and setupRevealAnimation; x and y
         * become the origin of the reveal circle. No session_mode extra is set, so such an intent
         * takes the usual path in onCreate unless a presenter is already stored.
         */
        fun createIntent(
            context: Context,
            connectionParameters: ConnectionParameters,
            xCoordinate: Float,
            yCoordinate: Float,
        ): Intent = Intent(context, BroadcastImageActivity::class.java).apply {
            putExtra("connection_parameters", connectionParameters)
            putExtra("x_coordinat", xCoordinate)
            putExtra("y_coordinat", yCoordinate)
        }

        /**
         * JvmOverloads also gives Java callers a version without bounds, which uses the current
         * window metrics. Example on a phone in meeting mode with density 2.75: bounds
         * 0,0,1080,2340 give 1080x2340, then 54 dp, that is (54*2.75).toInt() = 148 px, is
         * subtracted, so 1080x2192 goes to the images and the cursor.
         */
        @JvmStatic
        @JvmOverloads
        fun updateDisplaySize(
            activity: BroadcastImageActivity,
            bounds: Rect = WindowMetricsCalculator.getOrCreate()
                .computeCurrentWindowMetrics(activity).bounds,
        ) {
            Log.d("ZoomableImageSize", "new bounds: $bounds")
            // abs of the edge differences gives the width and height whatever order the edges come
            // in.
            val result =
                Point(abs(bounds.left - bounds.right), abs(bounds.top - bounds.bottom))

            Log.d("ZoomableImageSize", "result size: $result")
            // On tablets the height is replaced by the bottom edge of the toolbar container, its
            // top y plus its height. Before the container is laid out both can be 0, which makes
            // the height 0 before the subtraction below.
            if (CoroutineHelpers.isTablet(activity)) {
                val containerBottomToolbar: FrameLayout =
                    activity.findViewById(R.id.containerBottomToolbar)
                result.y =
                    containerBottomToolbar.height + containerBottomToolbar.y.toInt()
            }
            // Yields null without a presenter, false in meeting mode, and in remote control mode
            // whatever the toolbar presenter reports, or null when that presenter is missing.
            val toolbarConnected = when (activity.presenter?.connectionMode) {
                ConnectionMode.REMOTE_CONTROL -> activity.presenter?.toolbarRemoteControlPresenter?.isConnected()
                ConnectionMode.MEETING -> false
                null -> null
            }
            // The 54 dp are subtracted unless the value is exactly true, so both null and false
            // lead to the subtraction.
            if (toolbarConnected != true) {
                result.y -= (54 * activity.resources.displayMetrics.density).toInt()
            }
            Log.d("ZoomableImageSize", "repeatOnLifecycle() size = $result")

            // Before setupViews has assigned touchCallback, only the cursor receives the size.
            activity.touchCallback?.let {
                it.adapter.imageArray.forEach { image ->
                    image.setDisplaySize(result)
                }
            }
            activity.findViewById<CursorImage>(R.id.cursor).displaySize = result
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread. One handler is shared so that enterFullscreenMode and exitFullscreenMode can each
     * cancel the other's pending runnable.
     */
    @SuppressLint("InlinedApi")
    val handler = Handler()
    val enterFullscreenRunnable = HideSystemBarsRunnable(this)
    val exitFullscreenRunnable = HideActionBarRunnable(this)

    /**
     * Taken from, or stored into, the singleton by initPresenter; it outlives this activity and is
     * cleared only when a finishing activity is destroyed.
     */
    var presenter: BroadcastImagePresenter? = null

    /**
     * Comes from the intent or from saved state and is changed in place by the encryption
     * callbacks before being handed to the presenter again.
     */
    var connectionParameters: ConnectionParameters? = null

    /**
     * Stays null until setupViews runs; updateDisplaySize and onResume skip it while it is null.
     */
    var touchCallback: ZoomableViewPagerWrapper? = null

    override fun getScreenName() = "BroadcastImageActivity"

    /**
     * Hides the keyboard of the focused view, posts DisableActionBarRunnable with a 50 ms delay,
     * and sends back through the presenter's activity, whose onBackPressed forwards to the
     * presenter. It always returns true, so the key counts as handled even when there is no
     * presenter.
     */
    override fun onBackKey(): Boolean {
        if (currentFocus != null) {
            Singleton.instance.hideSoftKeyboard(currentFocus!!)
        }

        presenter?.let {
            Handler().postDelayed(DisableActionBarRunnable(it), 50)
            it.activity?.onBackPressed()
        }
        return true
    }

    fun setupRevealAnimation(savedInstanceState: Bundle?) {
        // Both coordinates default to 0, so an intent without them still reveals, starting from
        // the top-left corner; a negative coordinate skips the animation.
        val x = this.intent.getFloatExtra("x_coordinat", 0.0f)
        val y = this.intent.getFloatExtra("y_coordinat", 0.0f)
        // The reveal runs only on first creation; after recreation the container is simply made
        // visible.
        if (savedInstanceState == null && x >= 0 && y >= 0) {
            findViewById<ConstraintLayout>(R.id.fragmentContainerBroadcast).setBackgroundResource(
                R.color.backgroundConnectTo
            )
            val fragmentContainerBroadcast =
                findViewById<ConstraintLayout>(R.id.fragmentContainerBroadcast)
            val viewTreeObserver: ViewTreeObserver = fragmentContainerBroadcast.viewTreeObserver

            // The width and height are only known after layout, so the radius is computed in the
            // first global layout pass. Example: a 1080x2340 container gives 2340 * 1.1 = 2574.
            viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    @SuppressLint("ObsoleteSdkInt")
                    override fun onGlobalLayout() {
                        val finalRadius: Float =
                            max(
                                fragmentContainerBroadcast.width,
                                fragmentContainerBroadcast.height
                            ) * 1.1f
                        val reveal: Animator = ViewAnimationUtils.createCircularReveal(
                            findViewById(R.id.fragmentContainerBroadcast),
                            x.toInt(),
                            y.toInt(),
                            0f,
                            finalRadius
                        )
                        reveal.duration = 500
                        reveal.interpolator = AccelerateInterpolator()
                        findViewById<ConstraintLayout>(R.id.fragmentContainerBroadcast).visibility =
                            View.VISIBLE
                        // The listener receives this activity and is notified as the reveal runs
                        // and ends.
                        reveal.addListener(BroadcastImageAnimatorListener(this@BroadcastImageActivity))
                        reveal.start()
                        // The listener removes itself, otherwise the reveal would restart on every
                        // layout pass. The observer captured earlier can stop being alive, so the
                        // view's current observer is used in that case.
                        if (viewTreeObserver.isAlive) {
                            viewTreeObserver.removeOnGlobalLayoutListener(this)
                        } else {
                            fragmentContainerBroadcast.viewTreeObserver.removeOnGlobalLayoutListener(
                                this
                            )
                        }
                    }
                }
            )
        } else {
            findViewById<ConstraintLayout>(
                R.id.fragmentContainerBroadcast
            ).visibility = View.VISIBLE
        }
    }

    /**
     * Reuses the presenter stored in the singleton under this activity class; only when none is
     * stored is a new one built from the three bridges and connectionMode. A restored presenter
     * keeps its own connectionMode, so the argument matters only on creation.
     */
    fun initPresenter(connectionMode: ConnectionMode, savedInstanceState: Bundle?) {
        val storedPresenter =
            Singleton.getOrCreateInstance(applicationContext).getPresenter(
                this::class.java
            )
        this.presenter =
            if (storedPresenter == null) {
                Log.d("Presenters", "presenter created")
                val presenter = BroadcastImagePresenter(
                    Singleton.instance.clientControlBridge,
                    Singleton.instance.serverControlBridge,
                    Singleton.instance.remoteControlBridge,
                    connectionMode
                )
                Singleton.instance
                    .savePresenter(this::class.java, presenter)
                presenter
            } else {
                Log.d("Presenters", "presenter restored")
                storedPresenter as BroadcastImagePresenter
            }
        presenter?.let {
            Log.d("Presenters", "activity Attached")
            // A former screen of the session, not yet destroyed, lets its fragments go first.
            it.activity?.takeIf { former -> former !== this }?.releasePresenter()
            it.activity = this
        }
        // The keys match those written by onSaveInstanceState; a key missing from the bundle gives
        // null, and the presenter's field then keeps its current value.
        if (savedInstanceState != null) {
            // restore fragments

            val instructionsFragment =
                supportFragmentManager.getFragment(savedInstanceState, "instructions_fragment_tag")
            val meetingPeopleFragment =
                supportFragmentManager.getFragment(savedInstanceState, "meeting_people_fragment")
            val chatFragment =
                supportFragmentManager.getFragment(savedInstanceState, "chat_fragment")
            val fileTransferFragment =
                supportFragmentManager.getFragment(savedInstanceState, "file_transfer_fragment")
            val notificationFragment =
                supportFragmentManager.getFragment(savedInstanceState, "notification_fragment")
            val toolbarMeetingHelper =
                supportFragmentManager.getFragment(savedInstanceState, "meeting_toolbar")
            val toolbarRemoteControlHelper =
                supportFragmentManager.getFragment(savedInstanceState, "remote_control_toolbar")
            val connectToFragmentInstance =
                supportFragmentManager.getFragment(savedInstanceState, "progress_fragment_tag")

            // Each tag is cast to the class that onSaveInstanceState stored under it, so a tag
            // reused for another fragment class would throw ClassCastException here.
            presenter?.let {
                if (instructionsFragment != null) {
                    it.instructionsFragment = instructionsFragment as InstructionsFragment
                }
                if (meetingPeopleFragment != null) {
                    it.meetingPeopleFragment =
                        meetingPeopleFragment as MeetingPeopleFragment
                }

                if (chatFragment != null) {
                    it.chatFragment = chatFragment as ChatFragment
                }
                if (fileTransferFragment != null) {
                    it.fileTransferFragment =
                        fileTransferFragment as UploadFilesFragment
                }
                if (notificationFragment != null) {
                    it.notificationFragment =
                        notificationFragment as BroadcastOverlayFragment
                }
                if (toolbarMeetingHelper != null) {
                    it.toolbarMeetingHelper =
                        toolbarMeetingHelper as BottomToolbarMeetingFragment
                }
                if (toolbarRemoteControlHelper != null) {
                    it.toolbarRemoteControlHelper =
                        toolbarRemoteControlHelper as BottomToolbarRemoteControlFragment
                }
                if (connectToFragmentInstance != null) {
                    it.connectToFragment =
                        connectToFragmentInstance as ConnectToFragment
                }
            }
        }
    }

    /**
     * Hides the action bar at once, cancels any pending exit runnable and posts
     * HideSystemBarsRunnable after 500 ms. When enter and exit are called within those 500 ms, the
     * later call's runnable is the one that runs.
     */
    fun enterFullscreenMode() {
        Log.d("Other", "enterFullscreenMode()")
        supportActionBar?.hide()
        handler.removeCallbacks(exitFullscreenRunnable)
        handler.postDelayed(enterFullscreenRunnable, 500L)
    }

    fun exitFullscreenMode() {
        Log.d("Other", "exitFullscreenMode()")
        // On API 30 and above the status and navigation bars are shown through the
        // WindowInsetsController. Older versions set only the layout flags, which drops any hide
        // flags so the bars reappear while the content stays laid out behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            findViewById<ViewPager2>(R.id.viewPager).windowInsetsController?.show(
                WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()
            )
        } else {
            @Suppress("DEPRECATION")
            findViewById<ViewPager2>(R.id.viewPager).systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }

        // The pending enter runnable is cancelled before exitFullscreenRunnable is posted 500 ms
        // later, so a fullscreen request still queued cannot hide the bars again afterwards.
        handler.removeCallbacks(enterFullscreenRunnable)
        handler.postDelayed(exitFullscreenRunnable, 500L)
    }

    /**
     * Hides the soft keyboard of the focused view; without a focused view nothing happens.
     */
    fun hideSoftKeyboardOrNothing() {
        currentFocus?.let { Singleton.instance.hideSoftKeyboard(it) }
    }

    /**
     * An overlay fragment was hidden, so the image takes the whole screen again.
     */
    fun onFragmentHidden() {
        enterFullscreenMode()
    }

    /**
     * Runs on Dispatchers.IO. The session id is invitationId for meetings and serverId otherwise,
     * taken from this activity's parameters or else from the client bridge. Any exception, such as
     * the !! on missing parameters or a null history, is logged and recorded, and block still runs
     * on the main thread either way, so onCreate goes on to connect even without history.
     */
    fun restoreChatHistory(connectionMode: ConnectionMode, block: () -> Unit) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val sessionId =
                    if (connectionMode == ConnectionMode.MEETING)
                        (this@BroadcastImageActivity.connectionParameters
                            ?: Singleton.getOrCreateInstance(applicationContext).clientControlBridge.getConnectionParameters())!!.invitationId
                    else
                        (this@BroadcastImageActivity.connectionParameters ?: Singleton.getOrCreateInstance(
                            applicationContext
                        ).clientControlBridge.getConnectionParameters())!!.serverId
                // A meeting chat older than a day is cleared before it could be shown again.
                if (connectionMode == ConnectionMode.MEETING)
                    ChatHistoryCleaner.checkExpiredChatHistoryByMeetingId(applicationContext, sessionId)

                val chatHistory =
                    ChatHistoryDatabase.getDatabase(this@BroadcastImageActivity).chatHistoryDao()
                        .getAllByServerId(
                            sessionId
                        )

                // The shared list is cleared before it is filled, so messages from an earlier
                // session are not mixed in. Each history item is turned into a chat message in the
                // order the DAO returns them.
                val chatMessages = Singleton.instance.chatMessages
                chatMessages.clear()
                for (item in chatHistory!!) {
                    chatMessages.add(item!!.getChatMessage())
                }
            } catch (e: Exception) {
                Log.d("ActivityLifecycle", "connectionParameters == NULL")
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            // Launched as a separate job in lifecycleScope once the history work has finished; it
            // is cancelled if the activity is destroyed before it starts.
            lifecycleScope.launch(Dispatchers.Main) {
                block()
            }
        }
    }

    /**
     * Dismissing the encryption key alert shows the presenter's menu.
     */
    override fun onDismissRequested() {
        presenter?.onShowMenu()
    }

    /**
     * Nothing happens when this dialog is dismissed.
     */
    override fun onDismiss() {

    }

    /**
     * Cancelling sets the presenter's control state to true; the failure path in onCreate sets it
     * to false.
     */
    override fun onCancelled() {
        presenter?.setControlState(true)
    }

    /**
     * Only when a key is available and the connect fragment is not showing does the presenter get
     * askedBeforeQuit set and a back press. getOrCreateConnectToFragment creates that fragment if
     * the presenter has none yet.
     */
    override fun onResult(keyAvailable: Boolean) {
        if (keyAvailable) {
            presenter?.let {
                if (!it.getOrCreateConnectToFragment().isShowing) {
                    it.askedBeforeQuit = true
                    it.onBackPressed()
                }
            }
        }
    }

    /**
     * Declining leaves through the same path as onResult with a key, again only while the connect
     * fragment is not showing.
     */
    override fun onDecline() {
        presenter?.let {
            if (!it.getOrCreateConnectToFragment().isShowing) {
                it.askedBeforeQuit = true
                it.onBackPressed()
            }
        }
    }

    /**
     * On Dispatchers.IO it reloads encryptionOn and encryptionKey for the serverId from the
     * history database and updates the presenter. Back on the main thread, where LiveData.observe
     * must be called, it watches lastConnectionState: the first Connected state reconnects in
     * remote control mode and records the server in history, then the observers are removed so
     * this happens once.
     */
    override fun onEncryptionKeyChanged(selectedItem: Int?) {
        lifecycleScope.launch(Dispatchers.IO) {
            connectionParameters?.let {
                val historyItem =
                    ZalteZaDatabase.getDatabase(null).zalteZaDao()
                        .getItemById(it.serverId)
                if (historyItem != null) {
                    it.encryptionRequired = historyItem.encryptionOn
                    it.rsaKey = historyItem.encryptionKey
                }
                presenter?.updateConnectionParameters(it)
                lifecycleScope.launch(Dispatchers.Main) {
                    presenter?.lastConnectionState?.observe(this@BroadcastImageActivity) { state ->
                        if (state == State.Connected) {

                            if (presenter?.connectionMode == ConnectionMode.REMOTE_CONTROL) {
                                presenter?.connect(presenter?.connectionParameters!!)
                                presenter?.addItemInHistoryDatabase()
                            }
                            // removeObservers drops every observer this activity has registered on
                            // lastConnectionState, not just this one.
                            presenter?.lastConnectionState?.removeObservers(this@BroadcastImageActivity)
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the client bridge for an unattended connection with the flag set to true.
     */
    override fun onConnectRequested() {
        presenter?.clientBridge?.unattendedConnect("", "", true)
    }

    /**
     * Turns encryption off in the parameters, hands them to the presenter, then reconnects once on
     * the first Connected state, the same way onEncryptionKeyChanged does.
     */
    override fun onAccept() {
        connectionParameters?.let {
            it.encryptionRequired = false
            presenter?.updateConnectionParameters(it)
            presenter?.lastConnectionState?.observe(this) { state ->
                if (state == State.Connected) {

                    if (presenter?.connectionMode == ConnectionMode.REMOTE_CONTROL) {
                        presenter?.connect(presenter?.connectionParameters!!)
                        presenter?.addItemInHistoryDatabase()
                    }
                    presenter?.lastConnectionState?.removeObservers(this)
                }
            }
        }
    }

    override fun onUsernameConnect(username: String) {
        // The same bridge call as onConnectRequested, but with the flag set to false.
        presenter?.clientBridge?.unattendedConnect("", "", false)
    }

    /**
     * Back handling is left entirely to the presenter; super is not called, so back never finishes
     * the activity by itself.
     */
    override fun onBackPressed() {
        presenter?.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rotation or a window resize changes the bounds, so the image and cursor sizes are
        // recomputed.
        updateDisplaySize(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Singleton.getOrCreateInstance(applicationContext).activityCreated(
            this::class.java.name
        )
        // Set to false on every creation, before any connection work begins.
        Singleton.instance.isSessionEndNormally = false
        setContentView(R.layout.activity_broadcast_image)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The intent extra wins; saved state is read only when the intent carries no parameters.
        connectionParameters = intent.getParcelableExtra("connection_parameters")
        if (connectionParameters == null && savedInstanceState != null) {
            connectionParameters = savedInstanceState.getParcelable("connection_parameters")
        }

        // repeatOnLifecycle runs the block again each time the activity reaches STARTED, so the
        // size is refreshed after every return to the foreground.
        lifecycleScope.launch(Dispatchers.Main) {
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                Log.d("ZoomableImageSize", "windowInfoRepository------------------")
                updateDisplaySize(this@BroadcastImageActivity)
                Log.d("ZoomableImageSize", "------------------------------------")
            }
        }
        // After recreation with a last bridge state of Disconnected or Connected the activity
        // finishes; any other state, or no state, lets it continue.
        var connectionStateFrozen = false
        if (savedInstanceState != null) {
            Singleton.getOrCreateInstance(applicationContext).clientControlBridge.lastConnectionState().value?.let {
                if (it == State.Disconnected) {
                    connectionStateFrozen = true
                } else if (it == State.Connected) {
                    connectionStateFrozen = true
                }
            }
        }
        if (connectionStateFrozen) {
            // finish only requests closing, so the rest of onCreate still runs.
            finish()
        }


        try {

            // A session_mode extra of another type throws during the cast, and that is treated as
            // having no mode.
            val connectionMode = try {
                intent.getSerializableExtra("session_mode") as ConnectionMode?
            } catch (e: Exception) {
                null
            }
            // With an explicit mode, InitConnectionAction does the start-up once the service is
            // bound, and return skips the final finish.
            if (connectionMode != null) {
                Singleton.getOrCreateInstance(applicationContext)
                    .createAndBindService(
                        InitConnectionAction(
                            this,
                            connectionMode,
                            savedInstanceState
                        )
                    )
                return
            } else {
                // Without a mode but with a stored presenter, for example after the process kept
                // the presenter across recreation, the presenter's own mode is reused.
                val presenter = Singleton.instance
                    .getPresenter(this::class.java)
                if (presenter != null) {
                    val restoredMode = (presenter as BroadcastImagePresenter).connectionMode
                    Singleton.getOrCreateInstance(applicationContext)
                        .createAndBindService(
                            InitConnectionAction(
                                this,
                                restoredMode,
                                savedInstanceState
                            )
                        )
                    return
                } else {
                    // The usual path needs connectionParameters; when they are null, execution
                    // falls through to the final finish.
                    Log.d("Presenters", "BroadcastImageActivity USUAL")
                    connectionParameters?.let { params ->
                        var showFakeImage = false
                        // A debug build with this exact serverId sets showFakeImage, which skips
                        // the progress fragment here and the bottom toolbar in setupViews.
                        if (params.serverId == "000000000" && BuildConfig.BUILD_TYPE == "debug") {
                            showFakeImage = true
                        }
                        val connectionMode = ClientControlBridge.getConnectionMode(params)
                        initPresenter(connectionMode, savedInstanceState)
                        this.presenter?.let {
                            it.updateConnectionParameters(params)
                            if (!showFakeImage) {
                                it.showFragment("progress_fragment_tag")
                            }
                        }

                        // Order matters: the reveal starts at once, but the connection coroutine
                        // and setupViews wait for the chat history to load. The connection runs on
                        // Dispatchers.IO while the views are set up on the main thread.
                        setupRevealAnimation(savedInstanceState)
                        restoreChatHistory(connectionMode) {
                            lifecycleScope.launch(
                                Dispatchers.IO,
                                block = { connectionStartCoroutine(
                                    connectionMode,
                                    this@BroadcastImageActivity,
                                    params,
                                    showFakeImage
                                ) }
                            )
                            setupViews(this@BroadcastImageActivity, showFakeImage)
                        }
                        // Returning here keeps the activity open; only paths that fall through
                        // reach finish below.
                        return
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception from the start-up paths is recorded, shown as a toast and turns
            // control off through the presenter, then the activity finishes below.
            FirebaseCrashlytics.getInstance().recordException(e)
            Toast.makeText(applicationContext, "Session lost!", Toast.LENGTH_SHORT).show()
            presenter?.setControlState(false)
        }
        // Reached when no path returned early; finish is skipped if the activity is already
        // finishing, for example after the check on the frozen connection state.
        if (!isFinishing) {
            finish()
        }

    }

    /**
     * The presenter outlives the activity, so its references to this activity and its fragments
     * are cleared on every destroy, and when a new screen of the session takes the presenter over.
     */
    fun releasePresenter() {
        presenter?.let { presenter ->
            Log.d("Presenters", "activity Detached")
            presenter.activity = null

            presenter.instructionsFragment = null
            presenter.meetingPeopleFragment = null
            presenter.chatFragment = null
            presenter.fileTransferFragment = null
            presenter.notificationFragment = null
            presenter.toolbarMeetingHelper = null
            presenter.toolbarRemoteControlHelper = null
            presenter.connectToFragment = null
            presenter.keyboardInterceptor = null
        }
    }

    /**
     * Only a finishing activity also removes the presenter from Singleton and clears objectCache;
     * a screen whose presenter a new screen of the session has taken over leaves it be.
     */
    override fun onDestroy() {
        // presenter?.activity.let runs even on null, so a missing presenter or activity continues
        // to the cleanup. Example: screen A is replaced by B, B's initPresenter released A and set
        // activity to B, so when A is destroyed it returns here and leaves B's references alone.
        if (presenter?.activity.let { it != null && it !== this }) return super.onDestroy()
        releasePresenter()
        if (isFinishing) {
            Log.d("Presenters", "BroadcastImageActivity isFinishing")
            Singleton.instance
                .deletePresenter(BroadcastImageActivity::class.java)
            Singleton.instance.activityDestroyed(this::class.java.name)
            // The shared object cache is cleared together with the presenter, only when the
            // session's screen is finishing.
            Singleton.instance.objectCache.clear()
            this.presenter = null
        }
        super.onDestroy()
    }

    override fun onPause() {
        presenter?.let { presenter ->
            try {
                // On tablets, unless the connect fragment is connecting, the keyboard of the
                // focused view is hidden; getOrCreateConnectToFragment may create that fragment. A
                // failure is recorded and pausing continues.
                if (CoroutineHelpers.isTablet(presenter.activity) && !presenter.getOrCreateConnectToFragment().isConnecting()) {
                    presenter.activity?.let {
                        it.currentFocus?.let {
                            Singleton.instance.hideSoftKeyboard(it)
                        }
                    }
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result goes to whichever toolbar presenters exist: both together, one alone, or none
        // when neither exists.
        presenter?.apply {
            val meetingToolbarPresenter = toolbarMeetingPresenter
            val remoteControlToolbarPresenter = toolbarRemoteControlPresenter
            if (meetingToolbarPresenter != null) {
                if (remoteControlToolbarPresenter != null) {
                    CoroutineHelpers.handlePermissionResult(
                        requestCode,
                        permissions,
                        grantResults,
                        meetingToolbarPresenter,
                        remoteControlToolbarPresenter
                    )

                } else {
                    CoroutineHelpers.handlePermissionResult(
                        requestCode,
                        permissions,
                        grantResults,
                        meetingToolbarPresenter
                    )
                }
            } else {
                if (remoteControlToolbarPresenter != null) {
                    CoroutineHelpers.handlePermissionResult(
                        requestCode,
                        permissions,
                        grantResults,
                        remoteControlToolbarPresenter
                    )
                }
            }


        }
    }

    override fun onResume() {
        super.onResume()
        presenter?.let { presenter ->
            if (!presenter.fragmentVisible) {
                presenter.activity?.enterFullscreenMode()
            }
            // autoConnect is handled once: the monitor count comes from screenConfig only in
            // WINDOWS multi-monitor mode and is 1 otherwise, and when activeMonitorIndex is -2 the
            // wrapper is shown after 500 ms. The flag is reset even when screenConfig is null.
            if (presenter.autoConnect) {
                presenter.clientBridge.screenConfig?.let { screenConfig ->
                    presenter.activity?.touchCallback?.setMonitorsCount(
                        if (screenConfig.multiMonitorMode == MultiMonitorMode.WINDOWS)
                            screenConfig.monitorsCount
                        else
                            1
                    )
                    if (presenter.clientBridge.activeMonitorIndex == -2) {
                        presenter.activity?.touchCallback?.showYourself(500L)
                    }
                }
                presenter.autoConnect = false
            }
            // The chat presenter refreshes on every resume, whether or not autoConnect was set.
            presenter.getChatPresenter().refresh()
        }
        Log.d("ClientEventHandler", "onResume Broadcast")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter?.let { presenter ->
            val manager = supportFragmentManager

            // Each fragment is saved only while added, under the tag initPresenter reads back.
            // putFragment throws IllegalStateException for a fragment the manager does not hold,
            // and each save has its own try so one failure does not stop the others.
            try {
                if (presenter.instructionsFragment != null && presenter.instructionsFragment?.isAdded == true)
                    manager.putFragment(
                        outState,
                        "instructions_fragment_tag",
                        presenter.instructionsFragment!!
                    )
            } catch (e: IllegalStateException) {
            }
            try {
                if (presenter.meetingPeopleFragment != null && presenter.meetingPeopleFragment?.isAdded == true) {
                    manager.putFragment(
                        outState,
                        "meeting_people_fragment",
                        presenter.meetingPeopleFragment!!
                    )
                }
            } catch (e: IllegalStateException) {
            }

            try {
                if (presenter.chatFragment != null && presenter.chatFragment?.isAdded == true) {
                    manager.putFragment(outState, "chat_fragment", presenter.chatFragment!!)
                }
            } catch (e: IllegalStateException) {
            }

            try {
                if (presenter.fileTransferFragment != null && presenter.fileTransferFragment?.isAdded == true) {
                    manager.putFragment(
                        outState,
                        "file_transfer_fragment",
                        presenter.fileTransferFragment!!
                    )
                }
            } catch (e: IllegalStateException) {

            }

            try {
                if (presenter.notificationFragment != null && presenter.notificationFragment?.isAdded == true) {
                    manager.putFragment(
                        outState,
                        "notification_fragment",
                        presenter.notificationFragment!!
                    )
                }
            } catch (e: IllegalStateException) {

            }
            try {
                if (presenter.toolbarMeetingHelper != null && presenter.toolbarMeetingHelper?.isAdded == true) {
                    manager.putFragment(
                        outState,
                        "meeting_toolbar",
                        presenter.toolbarMeetingHelper!!
                    )
                }
            } catch (e: IllegalStateException) {
            }
            try {
                if (presenter.toolbarRemoteControlHelper != null && presenter.toolbarRemoteControlHelper?.isAdded == true) {
                    manager.putFragment(
                        outState,
                        "remote_control_toolbar",
                        presenter.toolbarRemoteControlHelper!!
                    )
                }
            } catch (e: IllegalStateException) {
            }

            try {
                if (presenter.connectToFragment != null && presenter.connectToFragment?.isAdded == true) {
                    manager.putFragment(
                        outState,
                        "progress_fragment_tag",
                        presenter.connectToFragment!!
                    )
                }
            } catch (e: IllegalStateException) {
            }
        }
        // Saved so that onCreate can fall back to these parameters when the recreating intent has
        // none.
        connectionParameters?.let {
            outState.putParcelable("connection_parameters", it)
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The presenter gets every touch that reaches the activity, with a null view, before the
        // default handling.
        presenter?.onTouch(null, event)

        return super.onTouchEvent(event)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Regaining focus, for example after a dialog closes, re-enters fullscreen unless an
        // overlay fragment is visible.
        if (hasFocus) {
            presenter?.let { presenter ->
                Log.d("Other", "onWindowFocusChanged() ${presenter.fragmentVisible}")
                if (!presenter.fragmentVisible) {
                    presenter.activity?.enterFullscreenMode()
                }
            }
        }
    }
}
