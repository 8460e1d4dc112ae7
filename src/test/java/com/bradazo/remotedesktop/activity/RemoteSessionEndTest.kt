/*
 * Checks both ways a session ends and what each leaves behind. Two Back presses or the toolbar's
 * Exit close the screen, stop the partner and raise the rate-dialog counter. The foreground
 * notification reopens the session in a new screen that still works, and its Exit action ends it.
 * ended() is the shared wait; its stop count is cumulative because the partner's log covers the
 * whole run.
 */
package com.bradazo.remotedesktop.activity

import android.app.Notification
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.core.CoreServiceSingleton
import com.bradazo.remotedesktop.AppHost
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.configs.State
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Jobs 10-11 of a remote-control session: ending it from the screen, and the foreground notification that restores
 * or ends it.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteSessionEndTest {
    @After
    fun tearDown() = AppHost.shutdown()

    /**
     * The preference reads 0 until the first counted session.
     */
    private fun counter() = CoreServiceSingleton.instance.preferences.getInt(AppHost.app.getString(R.string.preferences_show_rate_dialog_counter), 0)

    /** Waits until [session] closed after the stand-in stopped, and the broker link is up again. */
    private fun ended(session: BroadcastImageActivity, stops: Int) = AppHost.waitFor("the end of the session") {
        // All three must hold: the screen is finishing, the log has exactly stops stop() lines,
        // and the client bridge is back to Connected.
        session.isFinishing && AppHost.partnerLog().count { it == "stop()" } == stops &&
            CoreServiceSingleton.instance.clientControlBridge.lastConnectionState().value == State.Connected
    }

    @Test
    fun backTwiceOrToolbarExitEndsTheSessionAndCountsIt() {
        val first = AppHost.startSession("123456789")
        AppHost.pressBack(first)
        // The first Back only shows the quit warning and leaves the screen open.
        assertEquals(AppHost.app.getString(R.string.ask_before_quit), ShadowToast.getTextOfLatestToast())
        assertTrue(!first.isFinishing)
        AppHost.pressBack(first)
        ended(first, 1)
        assertEquals(1, counter())
        // Destroys the finished screen before the next session starts.
        AppHost.reap()

        val second = AppHost.startSession("123456789")
        AppHost.touchInMoreRow(second, R.id.exit)
        // stops is 2 here because the first session's stop() is still in the log.
        ended(second, 2)
        assertEquals(2, counter())
        assertTrue(CoreServiceSingleton.instance.isSessionEndNormally)
    }

    @Test
    fun notificationRestoresTheSessionAndItsExitEndsIt() {
        val session = AppHost.startSession("123456789")
        val service = AppHost.service!!
        // The service was created but never started, so the start request the app queued is found
        // and delivered by hand; first throws if no request names the core service.
        val start = generateSequence { shadowOf(AppHost.app).nextStartedService }.first { it.component!!.className == service.javaClass.name }
        // Start id 1 for the first command; the Exit below uses 2.
        service.onStartCommand(start, 0, 1)
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Remote session", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Click here to restore", notification.extras.getString(Notification.EXTRA_TEXT))

        val trail = mutableListOf<String>()
        val restored = AppHost.follow(shadowOf(notification.contentIntent).savedIntent, trail) as BroadcastImageActivity
        // The notification's intent goes through the splash screen to a new session screen.
        assertEquals(listOf("SplashScreenActivity", "BroadcastImageActivity"), trail)
        assertEquals("Session is active", ShadowToast.getTextOfLatestToast())

        // The system destroys the former screen as the task is cleared; the reopened one shows and runs the session.
        session.finish()
        AppHost.reap()
        val page = restored.touchCallback!!.adapter.imageArray[0]
        AppHost.waitFor("the picture") { page.drawable is BitmapDrawable }
        // The picture's container, the toolbar and the cursor must all be shown on the new screen.
        assertTrue(listOf(R.id.fragmentContainerBroadcast, R.id.defaultLayout, R.id.cursor).all { restored.findViewById<View>(it).isShown })
        val frame = (page.drawable as BitmapDrawable).bitmap
        AppHost.waitFor("the control notice to go") { AppHost.find(restored.window.decorView, "Control enabled") == null }
        AppHost.touch(restored.findViewById(R.id.hide))   // a finger moves the partner's mouse once the toolbar is hidden
        AppHost.waitFor("the toolbar hidden") { restored.presenter!!.toolbarRemoteControlPresenter!!.collapsed }
        val t = SystemClock.uptimeMillis()
        // The events share one time stamp and go to the decor view: a 40 px drag at y 150.
        listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 140f, MotionEvent.ACTION_UP to 140f).forEach { (action, x) ->
            restored.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 150f, 0))
        }
        // A new bitmap object on the page shows that frames still arrive after the restore.
        AppHost.waitFor("a new frame") { (page.drawable as BitmapDrawable).bitmap !== frame }
        assertTrue(AppHost.partnerLog().any { it.startsWith("mouseEvent(0, 5,") })

        val exit = notification.actions.single { it.title == "Exit" }
        Thread.sleep(1000)   // the app ignores a foreground stop within a second of the one at start-up
        // Delivering the Exit action's intent as the second command must end the session and stop
        // the foreground service.
        service.onStartCommand(shadowOf(exit.actionIntent).savedIntent, 0, 2)
        ended(restored, 1)
        assertTrue(shadowOf(service).isForegroundStopped)
        assertTrue(session !== restored)
    }
}
