package app.addressbook

import android.content.Intent
import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.computerinfo.history.HistoryCallback
import app.dialog.alert.EncryptionKeyAlertDialog
import app.nav.NavBackStackListener
import app.nav.NavItemSelectedListener
import app.zalteza.ui.ZalteZaItemListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.activity.BroadcastImageActivity
import com.bradazo.remotedesktop.activity.MainActivity
import com.bradazo.remotedesktop.bridge.EventInterface
import com.bradazo.remotedesktop.bridge.clientControl.ClientControlBridge
import com.bradazo.remotedesktop.bridge.clientControl.ClientControlBridge.ConnectionMode
import com.bradazo.remotedesktop.bridge.serverControl.ServerControlBridge
import com.bradazo.remotedesktop.configs.AlienConnection
import com.bradazo.remotedesktop.configs.ChatMessage
import com.bradazo.remotedesktop.configs.ClientDisconnectReasonCode
import com.bradazo.remotedesktop.configs.ClientVoiceContext
import com.bradazo.remotedesktop.configs.ConnectionParameters
import com.bradazo.remotedesktop.configs.InvitationInfo
import com.bradazo.remotedesktop.configs.State
import com.bradazo.remotedesktop.configs.screenConfig.ScreenConfig
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel
import kotlin.jvm.internal.Ref

/**
 * Presenter of MainActivity, kept in CoreServiceSingleton so it outlives a recreated activity. It
 * drives the shared ID bar (remote-control IDs "123 456 789", meeting IDs "ab cd ef gh"), the
 * bottom navigation with one back stack per tab, and the history rows, and opens a session in
 * BroadcastImageActivity. Session events are handled by the session's own presenter, so the
 * EventInterface callbacks here do nothing.
 */
class ConnectController(
    private val clientControlBridge: ClientControlBridge,
    private val serverControlBridge: ServerControlBridge
) : EventInterface, TextView.OnEditorActionListener, ZalteZaItemListener, HistoryCallback {

    @JvmField
    var activity: AppCompatActivity? = null

    // Set between onSaveInstanceState and the next resume; no navigation happens meanwhile.
    var stateSaved = false

    // The tab the ID bar serves; it picks the ID grouping and the check on connect.
    @JvmField
    var mode = ConnectionMode.REMOTE_CONTROL

    val connectionMode: ConnectionMode
        get() = mode

    // What was typed on each tab, restored when the tab comes back.
    @JvmField
    var remoteControlText = ""

    @JvmField
    var meetingText = ""

    @JvmField
    val animationDuration = 200L

    var navControllerLiveData: LiveData<NavController>? = null
        private set

    // Destination labels (NavigationTitleLookup indexes), read once an activity is attached.
    val remoteControlLabel: String? by lazy(NavigationTitleLookup(7, this))
    val meetingLabel: String? by lazy(NavigationTitleLookup(5, this))
    @JvmField
    val instructionsLabel: Lazy<String?> = lazy(NavigationTitleLookup(4, this))
    @JvmField
    val computerInfoLabel: Lazy<String?> = lazy(NavigationTitleLookup(2, this))
    @JvmField
    val thirdPartyLabel: Lazy<String?> = lazy(NavigationTitleLookup(8, this))
    @JvmField
    val aboutThirdPartyLabel: Lazy<String?> = lazy(NavigationTitleLookup(0, this))
    @JvmField
    val endUserLicenseLabel: Lazy<String?> = lazy(NavigationTitleLookup(3, this))
    @JvmField
    val optionsLabel: Lazy<String?> = lazy(NavigationTitleLookup(6, this))
    @JvmField
    val addressBookLabel: Lazy<String?> = lazy(NavigationTitleLookup(1, this))

    // Back closes the activity on these; editing a contact works only on the computer-info screen.
    val homeTitle: String?
        get() = remoteControlLabel
    val addressBookTitle: String?
        get() = addressBookLabel.value
    val rootScreenTitle: String?
        get() = optionsLabel.value
    val editTitle: String?
        get() = computerInfoLabel.value

    private var remoteControlVisible = true
    private var toolbarVisible = false

    /**
     * Connects the client to the broker, so a session can start from this screen.
     */
    fun connect() {
        clientControlBridge.connect()
    }

    /**
     * Opens the session screen; its reveal starts from the connect button (the screen centre
     * when the button is not shown).
     */
    fun connect(connectionParameters: ConnectionParameters) {
        val activity = activity ?: return
        var x = activity.resources.displayMetrics.widthPixels / 2f
        var y = activity.resources.displayMetrics.heightPixels / 2f
        val button = activity.findViewById<View>(R.id.buttonConnect)
        if (button != null && button.isShown) {
            val location = IntArray(2)
            button.getLocationInWindow(location)
            x = location[0] + button.width / 2f
            y = location[1] + button.height / 2f
        }
        activity.startActivity(BroadcastImageActivity.createIntent(activity, connectionParameters, x, y))
    }

    /**
     * The connect action of the ID bar: checks the typed ID for the current tab (9 digits for
     * remote control, 8 characters for a meeting) and opens the session, or marks the field.
     */
    fun refresh() {
        val activity = activity as? MainActivity ?: return
        val id = activity.getTextWithoutSpaces()
        val editText = activity.findViewById<EditText>(R.id.editTextTabLayout)
        when (mode) {
            ConnectionMode.REMOTE_CONTROL ->
                if (id.length == 9 && id.all { it.isDigit() }) connect(ConnectionParameters(id))
                else editText.error = "Wrong ID"
            ConnectionMode.MEETING ->
                if (id.length == 8) connect(ConnectionParameters("", invitationId = id))
                else editText.error = activity.getString(R.string.error_wrong_meeting_id)
        }
    }

    /**
     * Keeps the text of the ID bar for the current tab, so switching tabs gives each its own ID.
     */
    fun resetMode() {
        val text = activity?.findViewById<EditText>(R.id.editTextTabLayout)?.text?.toString() ?: return
        when (mode) {
            ConnectionMode.REMOTE_CONTROL -> remoteControlText = text
            ConnectionMode.MEETING -> meetingText = text
        }
    }

    fun setRemoteControlVisible(visible: Boolean) {
        remoteControlVisible = visible
    }

    fun setToolbarVisible(visible: Boolean) {
        toolbarVisible = visible
    }

    fun openDestination(remoteControlVisible: Boolean, toolbarVisible: Boolean) {
        setRemoteControlVisible(remoteControlVisible)
        setToolbarVisible(toolbarVisible)
        updateToolbar()
    }

    /**
     * Titles the action bar after the destination, and slides the ID bar in on the remote-control
     * tab, on the meeting tab (which shares the field) and where the toolbar is kept, and out on
     * every other screen.
     */
    fun updateToolbar() {
        val activity = activity ?: return
        val label = navControllerLiveData?.value?.currentDestination?.label
        activity.supportActionBar?.title = label
        val layout = activity.findViewById<ConstraintLayout>(R.id.constraintLayoutConnect) ?: return
        if (remoteControlVisible || toolbarVisible || label == meetingLabel) {
            layout.visibility = View.VISIBLE
            layout.post(SlideInLayoutRunnable(layout, this))
        } else {
            layout.post(SlideOutRunnable(layout, this))
            // Once faded out, the bar gives its room to the screen unless it was shown again.
            layout.postDelayed({
                if (!remoteControlVisible && !toolbarVisible &&
                    navControllerLiveData?.value?.currentDestination?.label != meetingLabel
                ) layout.visibility = View.GONE
            }, animationDuration)
        }
    }

    /**
     * Sets up the bottom navigation, one NavHostFragment and back stack per tab, and follows the
     * selected tab's destinations. The intent's deep link is handed to every tab.
     */
    fun handleIntent(intent: Intent) {
        val activity = activity ?: return
        val bottomNavigationView = activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        val fragmentManager = activity.supportFragmentManager
        val navGraphIds = listOf(R.xml.nav_remote_control, R.xml.nav_meeting, R.xml.nav_address_book, R.xml.nav_options)
        val graphIdToTagMap = SparseArray<String>()
        val selectedNavController = MutableLiveData<NavController>()
        val firstFragmentGraphId = Ref.IntRef()
        navGraphIds.forEachIndexed { index, navGraphId ->
            val fragmentTag = "bottomNavigation#$index"
            val navHostFragment = obtainNavHostFragment(fragmentManager, fragmentTag, navGraphId)
            val graphId = navHostFragment.navController.graph.id
            if (index == 0) firstFragmentGraphId.element = graphId
            graphIdToTagMap.put(graphId, fragmentTag)
            if (bottomNavigationView.selectedItemId == graphId) {
                selectedNavController.value = navHostFragment.navController
                fragmentManager.beginTransaction().attach(navHostFragment).apply {
                    if (index == 0) setPrimaryNavigationFragment(navHostFragment)
                }.commitNow()
            } else {
                fragmentManager.beginTransaction().detach(navHostFragment).commitNow()
            }
            navHostFragment.navController.handleDeepLink(intent)
        }
        val selectedItemTag = Ref.ObjectRef<String?>()
        selectedItemTag.element = graphIdToTagMap.get(bottomNavigationView.selectedItemId)
        val firstFragmentTag = graphIdToTagMap.get(firstFragmentGraphId.element)
        val isOnFirstFragment = Ref.BooleanRef()
        isOnFirstFragment.element = selectedItemTag.element == firstFragmentTag
        bottomNavigationView.setOnNavigationItemSelectedListener(
            NavItemSelectedListener(fragmentManager, graphIdToTagMap, selectedItemTag, firstFragmentTag,
                isOnFirstFragment, selectedNavController)
        )
        fragmentManager.addOnBackStackChangedListener(
            NavBackStackListener(isOnFirstFragment, fragmentManager, firstFragmentTag, bottomNavigationView,
                firstFragmentGraphId, selectedNavController)
        )
        navControllerLiveData = selectedNavController
        selectedNavController.observe(activity, NavigationObserver(this))
    }

    private fun obtainNavHostFragment(fragmentManager: FragmentManager, tag: String, navGraphId: Int): NavHostFragment {
        (fragmentManager.findFragmentByTag(tag) as NavHostFragment?)?.let { return it }
        val navHostFragment = NavHostFragment.create(navGraphId)
        fragmentManager.beginTransaction().add(R.id.navFragmentContainerMain, navHostFragment, tag).commitNow()
        return navHostFragment
    }

    /**
     * The IME action of the ID field works like the connect button.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (event == null || event.action == KeyEvent.ACTION_DOWN) {
            activity?.findViewById<View>(R.id.buttonConnect)?.performClick()
        }
        return true
    }

    /**
     * The info icon of a history row opens its computer-info screen.
     */
    override fun onItemClick(item: ZalteZaModel, position: Int) {
        if (stateSaved) return
        navControllerLiveData?.value?.navigate(
            R.id.action_remote_control_to_computer_info,
            bundleOf("zalteZa" to item, "position" to position)
        )
    }

    /**
     * The lock icon of a history row asks for that computer's encryption key; MainActivity gets
     * the result and refreshes the row.
     */
    override fun onItemLongClick(item: ZalteZaModel, position: Int): Boolean {
        val activity = activity ?: return false
        if (stateSaved) return false
        EncryptionKeyAlertDialog.newInstance(item.connectionId, item.encryptionKey, position)
            .show(activity.supportFragmentManager, "encrypt_key_fragment")
        return true
    }

    /**
     * A tap on a history row asks before connecting to that computer.
     */
    override fun onInfoClick(item: ZalteZaModel) {
        val activity = activity ?: return
        MaterialAlertDialogBuilder(activity)
            .setTitle(if (item.computerName.isBlank()) item.connectionId else item.computerName)
            .setPositiveButton(android.R.string.ok, ConnectDialogClickListener(this, item.connectionId))
            .setNegativeButton(android.R.string.cancel, DismissDialogListener.INSTANCE)
            .show()
    }

    /**
     * Connect on the computer-info screen.
     */
    override fun onHistoryChanged(zalteZaModel: ZalteZaModel?) {
        zalteZaModel?.let { connect(ConnectionParameters(it.connectionId)) }
    }

    override fun screenUpdate(bitmap: android.graphics.Bitmap, index: Int) {
    }

    override fun screenConfigUpdate(screenConfig: ScreenConfig) {
    }

    override fun onIsSecureDesktop(isSecureDesktop: Boolean) {
    }

    override fun onIsModernScreenConfig(isModernScreenConfig: Boolean) {
    }

    override fun onSessionVideoRecord(record: Boolean) {
    }

    override fun unattendedAccessUsersList(nameList: ArrayList<String>, userWithRaInConnectionIndex: Int) {
    }

    override fun stateChanged(state: State) {
    }

    override fun onChatMessage(chatMessage: ChatMessage) {
    }

    override fun onChatTypeNotification(clientId: String, computerName: String, isTyping: Boolean) {
    }

    override fun onAlienConnected(additionalMembers: ArrayList<AlienConnection>) {
    }

    override fun onIsGeneralAccessEnable(isEnable: Boolean) {
    }

    override fun onClientVoiceContext(context: ClientVoiceContext) {
    }

    override fun remouteControlEnabledChange(enabled: Boolean) {
    }

    override fun mouseCursorChanged(cursorType: Long) {
    }

    override fun stateChangedServer(connectionState: State) {
    }

    override fun onConnectByInvitationId(invitationInfo: InvitationInfo) {
    }

    override fun onError(reason: ClientDisconnectReasonCode, error: Int, msg: String) {
    }

    class NavigationTitleLookup(
        private val index: Int,
        private val controller: ConnectController
    ) : Function0<String?> {

        override fun invoke(): String? {
            val title: String?;
            // Indexes 0–8 each map to one navigation title, not in string order. The result is
            // null when there is no activity. Any other index throws NullPointerException.
            when (index) {
                1 -> title = controller.activity?.getString(R.string.navigation_fragment_address_book)
                2 -> title = controller.activity?.getString(R.string.navigation_fragment_computer_info)
                3 -> title = controller.activity?.getString(R.string.navigation_fragment_end_user_license)
                4 -> title = controller.activity?.getString(R.string.navigation_fragment_instructions);
                0 -> title = controller.activity?.getString(R.string.navigation_fragment_about_third_party);
                7 -> title = controller.activity?.getString(R.string.navigation_fragment_remote_control);
                6 -> title = controller.activity?.getString(R.string.navigation_fragment_options);
                8 -> title = controller.activity?.getString(R.string.navigation_fragment_third_party);
                5 -> title = controller.activity?.getString(R.string.navigation_fragment_meeting);
                else -> throw NullPointerException()
            }
            return title
        }
    }

    class ToolbarTitleCoroutine(
        private val action: () -> Unit
    ) {

        /**
         * Only runs the given action inside a suspend call.
         */
        suspend fun run() {
            action();
        }

    }
}
