/*
 * Gives every test a shared driver. boot() prepares the providers and the core service once per
 * test. start() and follow() create each activity through a Robolectric controller and record it
 * in started, and reap(), away() and back() move those recorded controllers through the lifecycle
 * steps the system would. waitFor() is the one loop that advances the main looper while real time
 * passes; the wait helpers build on it, and the touch helpers on idle(). Calls must come in order:
 * boot before any activity (startSession does it when service is null), and shutdown after each
 * test so that started and the singletons begin empty.
 */
package com.bradazo.remotedesktop

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import android.os.SystemClock
import android.provider.Settings
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import app.core.CoreServiceSingleton
import com.bradazo.remotedesktop.activity.BroadcastImageActivity
import com.bradazo.remotedesktop.bridge.clientControl.ClientControlBridge
import com.bradazo.remotedesktop.bridge.clientControl.ClientEventHandler
import com.bradazo.remotedesktop.configs.State
import com.bradazo.remotedesktop.db.chatHistory.ChatHistoryDatabase
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaDatabase
import com.bradazo.remotedesktop.services.CoreService
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/**
 * The host's part of a phone start, for the start command and the tests: the manifest's providers started
 * (Robolectric creates none), the core service created and bound as the system binds it, each activity the
 * app starts brought up in turn, and, after a run, the process-wide state dropped as a new process would.
 */
object AppHost {
    /**
     * Casts the Robolectric application, so a manifest naming another Application class fails here
     * with a ClassCastException.
     */
    val app get() = RuntimeEnvironment.getApplication() as RemoteAssistantApplication
    /**
     * Non-null from the end of boot() until shutdown(); startSession uses it to decide whether
     * boot is still needed.
     */
    var service: CoreService? = null

    fun boot() {
        // Android's runtime sets a default handler for uncaught exceptions; without one, Crashlytics' handler
        // (which chains to it) calls System.exit and ends the test JVM.
        Thread.setDefaultUncaughtExceptionHandler { thread, e -> System.err.println("Uncaught in ${thread.name}: $e") }
        // Both static caches are emptied before the providers below run again. That way Firebase
        // and androidx startup initialise against this test's Application instead of keeping one
        // from an earlier test.
        FirebaseApp.clearInstancesForTest()
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // Firebase's session service has no binder here; one that takes its messages keeps its client from failing.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, "com.google.firebase.sessions.SessionLifecycleService"), Messenger(Handler(Looper.getMainLooper())).binder)
        // Robolectric creates these providers under the given authorities and calls their
        // onCreate, which is where each library's startup runs.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${app.packageName}.firebaseinitprovider")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        // FileProvider is built from the manifest's own provider info, meta-data included, so the
        // paths it serves come from the app's configuration; the !! fails if no provider has that
        // authority.
        Robolectric.buildContentProvider(FileProvider::class.java).create(app.packageManager.resolveContentProvider(
            "${app.packageName}.fileprovider", PackageManager.GET_META_DATA)!!)
        // A phone has an Android id from its first boot.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        // The service is created but never started here; its onBind(null) binder is registered so
        // the app's bindService calls reach this same instance.
        val created = Robolectric.buildService(CoreService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, CoreService::class.java), created.onBind(null))
        service = created
    }

    /** The state a new process would not have; the next test's Application starts from nothing. */
    fun shutdown() {
        // The fields are found by name and cleared by reflection; a renamed field makes every
        // tearDown throw NoSuchFieldException.
        for ((c, f) in listOf(CoreServiceSingleton::class.java to "instance",
                ZalteZaDatabase::class.java to "INSTANCE", ChatHistoryDatabase::class.java to "INSTANCE"))
            c.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
        service = null
        // Controllers of the finished test are dropped without being destroyed, so a later reap()
        // or back() never touches their activities.
        started.clear()
    }

    /**
     * Runs the main-looper tasks due now without moving its clock; delayed posts need idleFor
     * instead.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts the activity [intent] names, then each activity started after it, and returns the last one. */
    fun follow(intent: Intent, trail: MutableList<String> = mutableListOf()): Activity {
        var activity = start(intent)
        trail += activity.javaClass.simpleName
        // Each pass runs pending work, then takes the next queued start. Taking it off the queue
        // means each intent is started once, and the loop ends at the first pass with nothing
        // queued. A launcher start through the splash screen to the main screen returns the main
        // screen, with both names in trail.
        while (true) {
            idle()
            val next = shadowOf(app).nextStartedActivity ?: return activity
            activity = start(next)
            trail += activity.javaClass.simpleName
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity {
        // Only explicit intents work: one with no component fails on the !!, and a class not on
        // the classpath fails in forName.
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start, post-create, resume and visible. The
        // controller is kept so that reap, away and back can drive it later.
        return Robolectric.buildActivity(cls, intent).setup().also { started += it }.get()
    }

    /**
     * Every controller built since the last shutdown, in start order; apart from shutdown, only
     * reap removes entries.
     */
    private val started = mutableListOf<ActivityController<out Activity>>()

    /** Destroys the activities that finished, as the system does once they have left the screen. */
    fun reap() = started.filter { it.get().isFinishing }.forEach { started -= it; it.close() }

    /** [activity] leaves the screen for one started above it, paused and stopped as the system does. */
    fun away(activity: Activity) = started.single { it.get() === activity }.pause().stop()

    /** [activity] comes back once the screens above it finished: they are destroyed, it is restarted and resumed. */
    fun back(activity: Activity) {
        // Finished screens above are destroyed first; single throws when the activity was never
        // started through follow or appears twice.
        reap()
        started.single { it.get() === activity }.restart().resume()
    }

    /** Runs the main looper, advancing its clock, until [done] holds; IO work and the stand-in get real time meanwhile. */
    fun waitFor(what: String, seconds: Int = 15, done: () -> Boolean) {
        // The deadline is in wall-clock time. Each round advances the looper's clock 20 ms, then
        // sleeps 10 ms so background threads can work. done() is checked before the deadline, so a
        // condition that holds at the last moment still passes. With the default 15 s, a wait that
        // never succeeds throws IllegalStateException naming what.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    /**
     * A session started as a person starts one: the launcher, the Meeting tab when [meeting], [id] typed into the
     * ID field, Connect tapped. Returns the session screen once the partner's first frame replaced the progress screen
     * (at once when not [untilStarted], for the partner's prompts on the way).
     */
    fun startSession(id: String, meeting: Boolean = false, untilStarted: Boolean = true): BroadcastImageActivity {
        if (service == null) boot()
        // Finished screens from an earlier session are destroyed before the launcher starts again.
        reap()
        val main = follow(launcherIntent())
        if (meeting) main.findViewById<View>(R.id.nav_meeting).performClick()
        idle()
        main.findViewById<EditText>(R.id.editTextTabLayout).setText(id)
        main.findViewById<View>(R.id.buttonConnect).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))   // Connect posts its action with a delay
        val session = follow(shadowOf(app).nextStartedActivity) as BroadcastImageActivity
        if (untilStarted) waitStarted(session)
        return session
    }

    /**
     * Waits for the client's broker link; the splash screen takes a link still connecting for a session starting,
     * so a person reopening the app meanwhile gets it restarted (in a test: the JVM ended).
     */
    fun waitLinked() = waitFor("the broker link") {
        // Only State.Connected counts; any other state keeps the loop going until the timeout.
        CoreServiceSingleton.instance.clientControlBridge.lastConnectionState().value == State.Connected
    }

    /** Waits until the partner's first frame replaced the progress screen of [session]. */
    fun waitStarted(session: BroadcastImageActivity) = waitFor("the first frame") {
        // Both must hold: the client state is ClientStarted, and the progress fragment exists but
        // is hidden. With no such fragment, null compares unequal to false and the wait goes on.
        CoreServiceSingleton.instance.clientControlBridge.lastConnectionState().value == State.ClientStarted &&
            session.supportFragmentManager.findFragmentByTag("progress_fragment_tag")?.isVisible == false
    }

    /** Waits for the dialog [tag] on [activity] to show and returns its window; a dialog in [seen] is a former one. */
    fun dialog(activity: FragmentActivity, tag: String, seen: MutableSet<Any> = mutableSetOf()): Dialog {
        // A fragment already in seen is skipped, so the same tag can be waited for again after a
        // former dialog of that tag; the one returned is added to seen for the next call.
        waitFor(tag) { (activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)
            ?.takeIf { it !in seen }?.dialog?.isShowing == true }
        return (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).also { seen += it }.requireDialog()
    }

    /** The calls the stand-in received from the app in this run, one line each, without the time stamp. */
    fun partnerLog(): List<String> = File(CoreServiceSingleton.instance.logPath!!).readLines()
        .filter { "[stand-in " in it }.map { it.substringAfter("] ") }

    /** The app's receiver of native events, for a test that plays a partner event the stand-in never sends. */
    fun partnerEvents(): ClientEventHandler = CoreServiceSingleton.instance.clientControlBridge.let { bridge ->
        ClientControlBridge::class.java.getDeclaredField("clientEventHandler").apply { isAccessible = true }.get(bridge) as ClientEventHandler
    }

    fun launcherIntent(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /** The texts a person sees on [view], in layout order. */
    fun texts(view: View): List<String> = when {
        // A view that is not VISIBLE hides its whole subtree, so gone or invisible children are
        // never listed. Blank texts are dropped, and the walk is depth first in child order.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The shown view of [root] whose text is [text], as a person finds a button by its label. */
    fun find(root: View, text: String): View? = when {
        root.visibility != View.VISIBLE -> null
        // Matches the whole text exactly and returns the first match depth first, skipping hidden
        // subtrees.
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    /** Taps the shown [text] under [root] as a finger does: the nearest view around it that takes clicks gets the click. */
    fun tap(root: View, text: String) {
        var view: View = find(root, text) ?: error("no \"$text\" shown")
        // Climbs from the label to the first ancestor with a click listener, the way a touch on a
        // text is handled by its clickable parent.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    /** Touches [view] where it shows on screen, [across] its width, as a finger does: a down and an up sent to its window. */
    fun touch(view: View, across: Float = 0.5f) {
        // Coordinates are in window space and the events go to the root view, so the window's own
        // hit testing picks the receiver. A view at (100, 200), 300 wide and 80 high, is touched
        // at (250, 240) with the default across. Down and up share one time stamp, which makes a
        // tap.
        val xy = IntArray(2).also { view.getLocationInWindow(it) }
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            MotionEvent.obtain(t, t, action, xy[0] + view.width * across, xy[1] + view.height / 2f, 0)
                .also { view.rootView.dispatchTouchEvent(it) }.recycle()
        idle()
    }

    /** Touches [button] of the session toolbar's second row, opening that row with More first when it is closed. */
    fun touchInMoreRow(session: Activity, button: Int) {
        // The second row counts as closed while the toolbar is less than twice as tall as its
        // first row. More opens it, and 400 ms of looper time lets it finish before the button is
        // touched.
        if (session.findViewById<View>(R.id.rootLayout).height < 2 * session.findViewById<View>(R.id.defaultLayout).height) {
            touch(session.findViewById(R.id.more))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        }
        touch(session.findViewById(button))
    }

    /** Presses the Back key on [activity], down and up, as a person does. */
    fun pressBack(activity: Activity) = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)
        .forEach { activity.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }

    /** Types [text] into [field] key by key, as a keyboard does. */
    fun type(field: View, text: String) =
        KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray()).forEach { field.dispatchKeyEvent(it) }

    fun shot(activity: Activity, file: File) {
        val root = activity.window.decorView
        // Sizes are kept at least 1 because createBitmap rejects zero, which a root not yet laid
        // out would give.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
