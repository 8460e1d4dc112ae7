/*
 * Keeps one process-wide instance that binds to CoreService and exposes its chat messages and
 * bridges, so those getters work only after a bind has completed. Activities report when they are
 * created and destroyed, and the binding is dropped once none of the three tracked activities
 * remains. Starting and stopping the foreground service are each debounced by one second. A start
 * made while the process lifecycle observer reports stopped is stored and replayed by that
 * observer's callback. The class also reads the display name and mute settings from the default
 * shared preferences, generates the session id and keeps presenters keyed by class.
 */
package app.core

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.preference.PreferenceManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.activity.BroadcastImageActivity
import com.bradazo.remotedesktop.activity.MainActivity
import com.bradazo.remotedesktop.activity.SplashScreenActivity
import com.bradazo.remotedesktop.bridge.EventInterface
import com.bradazo.remotedesktop.bridge.clientControl.ClientControlBridge
import com.bradazo.remotedesktop.bridge.remoteControl.RemoteControlBridge
import com.bradazo.remotedesktop.bridge.serverControl.ServerControlBridge
import com.bradazo.remotedesktop.configs.AlienConnection
import com.bradazo.remotedesktop.configs.AudioParameters
import com.bradazo.remotedesktop.configs.ChatMessage
import com.bradazo.remotedesktop.configs.SystemInfo
import com.bradazo.remotedesktop.services.CoreService
import com.bradazo.remotedesktop.util.ApplicationLifecycleObserver
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.asKotlinRandom
import kotlin.system.exitProcess

@Suppress("UNUSED")
@SuppressLint("StaticFieldLeak")
class CoreServiceSingleton private constructor(val context: Context?) {

    private var isServiceRunning = false
    private var isSessionActive = false
    // Path of the log file, set by the application; the native bridges write their logs there.
    var logPath: String? = null
    // Set when a session ends normally; MainActivity reads it for the rate dialog.
    var isSessionEndNormally = false

    /**
     * Set and cleared by activityCreated and activityDestroyed; when all three are false the
     * service is unbound.
     */
    private var isMainActivityShown = false
    private var isBroadcastImageActivityShown = false
    private var isSplashScreenActivityShown = false

    private var coreService: CoreService? = null

    /**
     * Becomes true only in onServiceConnected and false on disconnect or unbindService;
     * createAndBindService checks it to skip a second bind.
     */
    private var isBound: Boolean = false
    /**
     * Kept so that unbindService can hand the system the same connection object that was bound.
     */
    private var serviceConnection: ServiceConnection? = null

    /**
     * Milliseconds of the last accepted start or stop; the initial 0 lets the first call of each
     * pass the one-second check.
     */
    private var lastStartTime: Long = 0L
    private var lastStopTime: Long = 0L
    /**
     * Holds a start request deferred while the app is stopped; stopServiceForeground clears it so
     * a later replay does not restart the service.
     */
    private var pendingConnectionMode: ClientControlBridge.ConnectionMode? = null

    val presenters: ConcurrentHashMap<Class<*>, EventInterface> = ConcurrentHashMap<Class<*>, EventInterface>()

    val objectCache = ConcurrentHashMap<Class<*>, Any>()

    // Nine characters with at least four different ones
    val sessionId: String by lazy {
        // Redraws until the decimal string is exactly 9 characters with at least 4 distinct ones,
        // e.g. 123456789 passes and 111111112 fails with 2 distinct. Negative draws are flipped
        // positive. Int.MIN_VALUE stays negative when flipped, but its 11 characters fail the
        // length test.
        val random = SecureRandom().asKotlinRandom()
        var r = random.nextInt()
        if (r < 0) r *= -1
        while (r.toString().let { id -> (id.length != 9 || (id.toCharArray().distinct().size < 4)) }) {
            r = random.nextInt()
            if (r < 0) r *= -1
        }
        r.toString()
    }
    /**
     * Built once, on first read, from the session id and the display name at that moment; later
     * changes to the display name are not reflected.
     */
    val alienConnection: AlienConnection by lazy {
        AlienConnection(sessionId, false, SystemInfo(
            0, "android ${Build.VERSION.RELEASE}", displayName.toString(), displayName.toString(), false), AudioParameters(true, true))
    }

    /**
     * Seeds the display name with the device model when none is stored; commit writes
     * synchronously, and preferences needs a non-null context here.
     */
    init {
        if (displayName == "defaultName") {
            preferences.edit()?.putString(context?.getString(R.string.preferences_display_name_key), Build.MODEL)?.commit()
        }
    }

    val maxItems = 20

    // Replays a start request that came in while the app was stopped
    private val lifecycleObserver: ApplicationLifecycleObserver = ApplicationLifecycleObserver {
        pendingConnectionMode?.let { startServiceForeground(it) }
        // Cleared after the replay so each stored request is replayed at most once.
        pendingConnectionMode = null
    }.also {
        // Registration happens while the instance is constructed; the androidx lifecycle expects
        // addObserver on the main thread.
        ProcessLifecycleOwner.get().lifecycle.addObserver(it)
        Log.d("ProcessLifecycle", "observer ADDED")
    }

    /**
     * Scales by screen density and truncates, e.g. density 2.75 and 10 dp give 27.5, returned as
     * 27.
     */
    fun dpToPx(dp: Int): Int {
        val displayMetrics = context!!.resources.displayMetrics
        return (displayMetrics.density * dp).toInt()
    }

    fun activityCreated(className: String) {
        Log.d("CoreServiceSingleton", "activityCreated() $className")
        FirebaseCrashlytics.getInstance().log("core_service: activityCreated() $className")
        // Compares fully qualified class names; names of other activities change no flag.
        if (className == MainActivity::class.java.name) {
            isMainActivityShown = true
        } else if (className == BroadcastImageActivity::class.java.name) {
            isBroadcastImageActivityShown = true
        } else if (className == SplashScreenActivity::class.java.name) {
            isSplashScreenActivityShown = true
        }
        Log.d("CoreServiceSingleton", "mainActivity=$isMainActivityShown, broadcastImageActivity=$isBroadcastImageActivityShown, splashScreenActivity=$isSplashScreenActivityShown")
    }

    fun activityDestroyed(className: String) {
        Log.d("CoreServiceSingleton", "activityDestroyed() $className")
        FirebaseCrashlytics.getInstance().log("core_service: activityDestroyed() $className")
        if (className == MainActivity::class.java.name) {
            isMainActivityShown = false
        } else if (className == BroadcastImageActivity::class.java.name) {
            isBroadcastImageActivityShown = false
        } else if (className == SplashScreenActivity::class.java.name) {
            isSplashScreenActivityShown = false
        }
        // Unbinds only when no tracked activity is left, so destroying the splash screen after
        // MainActivity was created keeps the binding.
        if (!isMainActivityShown && !isBroadcastImageActivityShown && !isSplashScreenActivityShown) {
            unbindService()
        }
        Log.d("CoreServiceSingleton", "mainActivity=$isMainActivityShown, broadcastImageActivity=$isBroadcastImageActivityShown, splashScreenActivity=$isSplashScreenActivityShown")
    }

    /**
     * If already bound the callback runs at once on the caller's thread; otherwise it runs later
     * from onServiceConnected.
     */
    fun createAndBindService(onConnectedCallback: () -> Unit) {
        Log.d("CoreServiceSingleton", "createAndBindService() ${CoreServiceSingleton::class.java}")
        if(isBound) {
            onConnectedCallback.invoke()
        } else {
            serviceConnection = object : ServiceConnection {
                override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
                    // The cast requires the binder to be CoreService's local binder, which holds
                    // only for a bind within the same process.
                    coreService = (service as CoreService.LocalBinder).service
                    Log.d("CoreServiceSingleton", "onServiceConnected() ${javaClass}")
                    isBound = true
                    onConnectedCallback.invoke()
                }
                override fun onServiceDisconnected(className: ComponentName?) {
                    Log.d("CoreServiceSingleton", "onServiceDisconnected() ${javaClass}")
                    // The binding itself stays registered, so Android can call onServiceConnected
                    // again on this connection if the service comes back.
                    isBound = false
                    coreService = null
                }
            }
            // BIND_AUTO_CREATE creates the service if it is not running; BIND_ADJUST_WITH_ACTIVITY
            // lets its importance follow the visibility of the binding activity.
            context?.let { ctx ->
                ctx.bindService(CoreService.createIntent(ctx), serviceConnection!!, Context.BIND_AUTO_CREATE or Context.BIND_ADJUST_WITH_ACTIVITY)
            }
        }
    }

    fun unbindService() {
        Log.d("CoreServiceSingleton", "unbindService() ${CoreServiceSingleton::class.java}")
        if (isBound) {
            // An explicit unbind does not trigger onServiceDisconnected, so coreService keeps its
            // last reference after this call.
            context?.unbindService(serviceConnection!!)
            isBound = false
        }
    }

    /**
     * This and the bridge getters throw a NullPointerException if no service is connected or the
     * bridge is not set.
     */
    val chatMessages: ArrayList<ChatMessage>
        get() = coreService!!.chatMessages

    val clientControlBridge: ClientControlBridge
        get() = coreService!!.clientControlBridge!!

    val remoteControlBridge: RemoteControlBridge
        get() = coreService!!.remoteControlBridge!!

    val serverControlBridge: ServerControlBridge
        get() = coreService!!.serverControlBridge!!

    /**
     * Returns the marker "defaultName" when nothing is stored; init checks for that marker.
     */
    val displayName: String?
        get() = preferences.getString(context?.getString(R.string.preferences_display_name_key), "defaultName")

    @get:SuppressLint("HardwareIds")
    val androidId: String
        get() = Settings.Secure.getString(context?.contentResolver, Settings.Secure.ANDROID_ID)

    /**
     * Looked up on each access rather than cached; a null context throws here.
     */
    val preferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(context!!)

    val inputMethodManager: InputMethodManager
        get() = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    fun hideSoftKeyboard(view: View) {
        Log.d("SoftInputMethod", "hideSoftKeyboard()")
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Shows the keyboard only if the view accepted focus; a null view does nothing.
     */
    fun showSoftKeyboard(view: View?) {
        Log.d("SoftInputMethod", "showSoftKeyboard()")
        if (view?.requestFocus() == true) {
            view.let {
                inputMethodManager.showSoftInput(it, InputMethodManager.SHOW_FORCED)
            }
        }
    }

    /**
     * Calls within one second of the last accepted one are ignored. A start that is only deferred
     * sets no timestamp, so its replay is not ignored.
     */
    fun startServiceForeground(mode: ClientControlBridge.ConnectionMode) {
        Log.d("CoreServiceSingleton", "startServiceForeground()--------------")
        // Example: last accepted at 10000 ms, a call at 10500 compares 10000 > 9500 and is
        // ignored, while a call at 11000 compares 10000 > 10000, which is false, and is accepted.
        if(lastStartTime > (System.currentTimeMillis() - 1000)) {
            Log.d("CoreServiceSingleton", "             return")
        } else {
            // Stores only the latest mode without a timestamp, so the replayed call passes the
            // debounce check.
            if (lifecycleObserver.isStopped) {
                pendingConnectionMode = mode
            } else {
                lastStartTime = System.currentTimeMillis()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android O a service started this way must call startForeground soon
                    // afterwards; the mode reaches it as the "session_mode" extra.
                    context?.let { ctx -> ctx.startForegroundService(CoreService.createIntent(ctx).also { it.putExtra("session_mode", mode) }) }
                } else {
                    context?.let { ctx -> ctx.startService(CoreService.createIntent(ctx).also { it.putExtra("session_mode", mode) }) }
                }
                Log.d("CoreServiceSingleton", "-------------------------------------")
            }
        }
    }

    fun stopServiceForeground() {
        Log.d("CoreServiceSingleton", "stopServiceForeground()--------------")
        if(lastStopTime > (System.currentTimeMillis() - 1000)) {
            Log.d("CoreServiceSingleton", "             return")
        } else {
            lastStopTime = System.currentTimeMillis()
            pendingConnectionMode = null
            // Removes the notification and leaves foreground state, but does not stop the service;
            // throws if no service is connected.
            coreService!!.stopForeground(true)
            Log.d("CoreServiceSingleton", "-------------------------------------")
        }
    }

    /**
     * When the key is absent, the mic defaults to muted and the speaker to unmuted.
     */
    val isMuteMic: Boolean
        get() = preferences.getBoolean(context?.resources?.getString(R.string.preferences_switch_mute_mic_key), true)

    val isMuteSpeaker: Boolean
        get() = preferences.getBoolean(context?.resources?.getString(R.string.preferences_switch_mute_speaker_key), false)

    fun restartApp() {
        // FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context; exitProcess then
        // ends the current process right after the launch request.
        var intent = context?.let { ctx -> ctx.packageManager?.getLaunchIntentForPackage(ctx.packageName) }
        intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context?.startActivity(intent)
        exitProcess(0)
    }

    fun getPresenter(cls: Class<*>): EventInterface? {
        Log.d("SingletonPresenters", "getPresenter() ${cls.name}")
        return presenters[cls]
    }

    /**
     * A second save for the same class replaces the earlier presenter.
     */
    fun savePresenter(cls: Class<*>, presenter: EventInterface) {
        Log.d("SingletonPresenters", "savePresenter() ${cls.name}")
        presenters[cls] = presenter
    }

    fun deletePresenter(cls: Class<*>) {
        Log.d("SingletonPresenters", "deletePresenter() ${cls.name}")
        presenters.remove(cls)
    }

    companion object {

        /**
         * Reading this before getOrCreateInstance has run throws
         * UninitializedPropertyAccessException.
         */
        @SuppressLint("StaticFieldLeak")
        @JvmStatic
        lateinit var instance: CoreServiceSingleton
            private set
        /**
         * Double-checked creation; only the first caller's context is kept, and contexts passed in
         * later calls are ignored.
         */
        fun getOrCreateInstance(context: Context?): CoreServiceSingleton {
            if (!::instance.isInitialized) {
                synchronized(this) {
                    if(!::instance.isInitialized) {
                        Log.d("Singleton", "Singleton INIT()")
                        instance = CoreServiceSingleton(context)
                    }
                }
            }
            return instance
        }

    }

}
