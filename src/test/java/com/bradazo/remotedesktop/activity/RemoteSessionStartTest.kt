/*
 * Follows a person starting a remote-control session from the launcher, a deep link or the main
 * screen's ID field, and checks each screen they reach. The connect helper types an ID one
 * character at a time, so the grouping watcher sees each keystroke, and then presses Connect or
 * the keyboard's Go action. It returns the intent the app started, which the tests pass to
 * AppHost.follow. Results are read from the activity trail, toasts, the client bridge's connection
 * state, the partner call log and the history database. The key property and all AppHost state are
 * cleared after each test.
 */
package com.bradazo.remotedesktop.activity

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.core.CoreServiceSingleton
import app.ui.listeners.ConnectToFragment
import com.bradazo.remotedesktop.AppHost
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.configs.State
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Jobs 1-5 of a remote-control session, as a person starts one: the launcher or a link, the ID field and Connect,
 * the progress screen, through the app's classes to the stand-in and back.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteSessionStartTest {
    /**
     * Base64 text passed to the partner and to validateBase64; the tests use it only as an opaque
     * string.
     */
    private val key = "QUJDREVGR0g="

    @After
    fun tearDown() {
        System.clearProperty("stub.key")
        AppHost.shutdown()
    }

    private fun client() = CoreServiceSingleton.instance.clientControlBridge.lastConnectionState().value

    /** The ID field of [main] typed into one key at a time, then Connect tapped; returns the session screen's intent. */
    private fun connect(main: MainActivity, id: String, imeAction: Boolean = false): Intent {
        val field = main.findViewById<EditText>(R.id.editTextTabLayout)
        field.setText("")
        // Characters are appended one at a time, as typing would, so grouping runs on every
        // keystroke; setting the whole text at once would be a different path.
        id.forEach { field.append(it.toString()) }
        if (imeAction) field.onEditorAction(EditorInfo.IME_ACTION_GO) else main.findViewById<View>(R.id.buttonConnect).performClick()
        // The 200 ms idle lets the click's posted work start the next activity before the queue is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        return shadowOf(AppHost.app).nextStartedActivity
    }

    @Test
    fun launchOpensMainScreenOrRunningSessionOrAwSnap() {
        // If the native libraries are reported as not loaded, the launcher stops at the splash
        // with the ABI error; the flag is restored before boot so the rest of the test runs
        // normally.
        AppHost.app.librariesLoaded = false
        val snap = AppHost.follow(AppHost.launcherIntent())
        assertTrue(snap is SplashScreenActivity)
        assertTrue(AppHost.texts(snap.window.decorView).contains(AppHost.app.getString(R.string.aw_snap_abi_error)))
        AppHost.app.librariesLoaded = true

        AppHost.boot()
        assertTrue(AppHost.follow(AppHost.launcherIntent()) is MainActivity)
        AppHost.startSession("123456789")
        val trail = mutableListOf<String>()
        // When a session is already running, launching again passes through the splash to that
        // session's screen and shows a toast.
        val reopened = AppHost.follow(AppHost.launcherIntent(), trail)
        assertEquals(listOf("SplashScreenActivity", "BroadcastImageActivity"), trail)
        assertTrue(reopened.findViewById<View>(R.id.fragmentContainerBroadcast).isShown)
        assertEquals("Session is active", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun coreServiceStartsBridgesAndReconnectsDroppedLinks() {
        AppHost.boot()
        AppHost.follow(AppHost.launcherIntent())
        val core = CoreServiceSingleton.instance
        // Client and server bridge states read together, so both links can be awaited in one
        // condition.
        val links = { listOf(core.clientControlBridge.lastConnectionState().value, core.serverControlBridge.lastConnectionState().value) }
        AppHost.waitFor("both links") { links() == listOf(State.Connected, State.Connected) }
        assertTrue(core.remoteControlBridge.validateBase64(key))

        // Both links are dropped on purpose; the wait below requires them to come back to
        // Connected.
        core.clientControlBridge.stop()
        core.serverControlBridge.stop()
        AppHost.waitFor("the links again") {
            // Two cnct() calls, one for each link, show that each link reconnected.
            links() == listOf(State.Connected, State.Connected) && AppHost.partnerLog().count { it == "cnct()" } == 2
        }
        val log = AppHost.partnerLog()
        assertTrue(log.any { it.startsWith("init(") } && log.any { it.startsWith("initWithEventHandlerBridge(") })
        // connect() is counted over the whole log, so reconnecting must not add calls beyond these
        // two.
        assertEquals(2, log.count { it == "connect()" })
    }

    @Test
    fun deepLinkOpensViewOnlySessionOrSaysOneIsRunning() {
        System.setProperty("stub.key", key)
        AppHost.boot()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("rdesk://s123456789&k$key"))
        // The activity registered for the rdesk scheme is looked up and set as an explicit
        // component, so follow starts the same target the system would.
        val target = AppHost.app.packageManager.resolveActivity(link, 0)!!.activityInfo
        link.component = ComponentName(target.packageName, target.name)
        val session = AppHost.follow(link) as BroadcastImageActivity
        AppHost.waitStarted(session)
        assertTrue(AppHost.partnerLog().any {
            // The link's ID and key reach registrateV2 with encryption on and control not
            // requested; the log holds only the key's length, never its text.
            it.startsWith("registrateV2(123456789,") && "encryption=1" in it && "requestControl=0" in it && "<key ${key.length} chars>" in it
        })
        assertEquals(false, CoreServiceSingleton.instance.clientControlBridge.remoteControlEnabled)

        // Following the same link again while the session runs ends at the splash, with a toast
        // instead of a second session.
        assertTrue(AppHost.follow(link) is SplashScreenActivity)
        assertEquals("Session already running", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun connectByIdOpensSessionOrEndsWithTheError() {
        AppHost.boot()
        val main = AppHost.follow(AppHost.launcherIntent()) as MainActivity
        // 123456780 is an ID the partner does not know, so the session screen finishes and the
        // failure shows as a toast.
        val unknown = AppHost.follow(connect(main, "123456780", imeAction = true))
        AppHost.waitFor("the error") { unknown.isFinishing }
        AppHost.reap()
        assertEquals("Conn req failed: Partner id is not known", ShadowToast.getTextOfLatestToast())
        // The broker link must be Connected again before the second connect, or that connect would
        // race the reconnect.
        AppHost.waitFor("the broker link") { client() == State.Connected }

        val intent = connect(main, "123456789")
        assertEquals("123 456 789", main.findViewById<EditText>(R.id.editTextTabLayout).text.toString())
        val session = AppHost.follow(intent) as BroadcastImageActivity
        AppHost.waitStarted(session)
        assertTrue(AppHost.partnerLog().any { it.startsWith("registrateV2(123456789,") })
        // Only the partner that answered is saved.
        AppHost.waitFor("the history row") {
            runBlocking { ZalteZaDatabase.getDatabase(AppHost.app).zalteZaDao().getAllHistory() }.map { it.connectionId } == listOf("123456789")
        }
    }

    @Test
    fun progressScreenShowsIdAndEachStateUntilTheFirstFrame() {
        AppHost.boot()
        val main = AppHost.follow(AppHost.launcherIntent()) as MainActivity
        // What the status line shows, from the moment the progress screen's view exists.
        val shown = mutableListOf<String>()
        // Each change of the status line is recorded, so the order in which states appear can be
        // checked, not just the last one.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { shown += s.toString() }
        }
        AppHost.app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // The watcher is attached as soon as the progress fragment's view is created, before
            // any status text is set, so no early state is missed; false means child fragments are
            // not observed.
            override fun onActivityCreated(activity: Activity, state: Bundle?) {
                (activity as? BroadcastImageActivity)?.supportFragmentManager?.registerFragmentLifecycleCallbacks(
                    object : FragmentManager.FragmentLifecycleCallbacks() {
                        override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, state: Bundle?) {
                            if (f is ConnectToFragment) v.findViewById<TextView>(R.id.textViewConnectionStatus).addTextChangedListener(watcher)
                        }
                    }, false)
            }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        val session = AppHost.follow(connect(main, "123456789")) as BroadcastImageActivity
        AppHost.waitStarted(session)
        val progress = session.supportFragmentManager.findFragmentByTag("progress_fragment_tag") as ConnectToFragment
        assertEquals("123 456 789", progress.requireView().findViewById<TextView>(R.id.textViewConnectID).text.toString())
        // The status line passes through each client state in order and stops at "Client started"
        // once the first frame has arrived.
        assertEquals(listOf("Client connection in progress", "Client connected", "Client login in progress",
            "Client logged in", "Client started"), shown)
    }
}
