/*
 * Drives the history list end to end: a session saves a row in the database, the main screen lists
 * it, a swipe removes it and Undo restores it, and two more connections from the same main screen
 * must each leave the list matching the stored rows one for one. The database is read directly
 * through stored(), while the screens are driven through AppHost. AppHost's record of started
 * activities makes the order away, follow, back matter. tearDown clears the process-wide state
 * between tests.
 */
package app.zalteza

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.bradazo.remotedesktop.AppHost
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.activity.BroadcastImageActivity
import com.bradazo.remotedesktop.activity.MainActivity
import com.bradazo.remotedesktop.configs.SystemId
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Job 22: a connection saved to the history, listed on the Remote control tab, swiped away and brought back; each return from a new partner lists every stored row once. */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    /**
     * Runs after every test so that the database instance and the core singleton are rebuilt for
     * the next one.
     */
    @After
    fun tearDown() = AppHost.shutdown()

    /**
     * Reads the connection ids of every history row, in the order the DAO returns them, blocking
     * the test thread; the last loop compares the screen against this order.
     */
    private fun stored() = runBlocking { ZalteZaDatabase.getDatabase(AppHost.app).zalteZaDao().getAllHistory() }.map { it.connectionId }

    /** A finger drawn across [view] from its first quarter, [share] of its width in ten steps of [ms]: by default to its right edge. */
    private fun swipe(list: RecyclerView, view: View, share: Float = 0.7f, ms: Long = 10) {
        val t = SystemClock.uptimeMillis()
        val y = view.top + view.height / 2f
        // The finger starts a quarter of the way across and moves share × width in ten equal
        // steps. For a 1000 px row and the default 0.7 it goes 250, 320 … 950, and the up lands on
        // the last point one step later.
        val x = view.width / 4f
        val steps = 10
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..steps) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * ms, MotionEvent.ACTION_MOVE, x + i * view.width * share / steps, y, 0))
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * ms + ms, MotionEvent.ACTION_UP, x + steps * view.width * share / steps, y, 0))
    }

    @Test
    fun sessionIsSavedListedAndASwipeDeletesItUntilUndo() {
        val session = AppHost.startSession("123456789")
        AppHost.waitFor("the history row") { stored() == listOf("123456789") }
        assertEquals(SystemId.Windows, runBlocking { ZalteZaDatabase.getDatabase(AppHost.app).zalteZaDao().getAllHistory() }.single().systemId)
        session.findViewById<View>(R.id.exit).performClick()
        AppHost.waitFor("the session end") { session.isFinishing }
        AppHost.reap()
        AppHost.waitLinked()

        val main = AppHost.follow(AppHost.launcherIntent()) as MainActivity
        val list = main.findViewById<RecyclerView>(R.id.zalteZaRecyclerView)
        AppHost.waitFor("the list") { list.childCount == 1 }
        assertEquals(listOf("123 456 789", "STAND-IN-PC"), AppHost.texts(list.getChildAt(0)).take(2))

        // A slow, short pull is no swipe: the row slides back and stays.
        swipe(list, list.getChildAt(0), share = 0.2f, ms = 100)
        // Advances the looper half a second so the released row finishes settling before the
        // database and the adapter are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf("123456789"), stored())
        assertEquals(1, list.adapter!!.itemCount)

        // The default swipe covers 70% of the width in 10 ms steps, fast and long enough to count.
        swipe(list, list.getChildAt(0))
        AppHost.waitFor("the row to go") { list.adapter!!.itemCount == 0 && stored().isEmpty() }
        assertTrue(AppHost.texts(main.window.decorView).contains("Entry deleted"))

        AppHost.find(main.window.decorView, "Undo")!!.performClick()
        AppHost.waitFor("the row back") { list.childCount == 1 && stored() == listOf("123456789") }
        assertEquals(listOf("123 456 789", "STAND-IN-PC"), AppHost.texts(list.getChildAt(0)).take(2))

        // New partners from the same main screen, each left with Back twice: on each return every stored row shows once.
        for (partner in listOf("987654321", "555444333")) {
            // System properties outlive the test, so the finally below clears this one even when a
            // wait times out.
            System.setProperty("stub.partner", partner)
            try {
                AppHost.waitLinked()
                // The field still holds the previous id, so it is emptied before the new one is
                // typed key by key.
                AppHost.type(main.findViewById<EditText>(R.id.editTextTabLayout).apply { setText("") }, partner)
                AppHost.touch(main.findViewById(R.id.buttonConnect))
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
                // Pauses and stops the main screen as the session covers it, so that back() can
                // later restart and resume the same controller.
                AppHost.away(main)
                val next = AppHost.follow(shadowOf(AppHost.app).nextStartedActivity) as BroadcastImageActivity
                AppHost.waitStarted(next)
                // The first Back only warns; the second ends the session.
                repeat(2) { AppHost.pressBack(next) }
                AppHost.waitFor("the session end") { next.isFinishing }
            } finally {
                System.clearProperty("stub.partner")
            }
            AppHost.back(main)
            // Waits until the new row is stored and the adapter holds as many items as the
            // database; a duplicated or missing row keeps this waiting until the timeout.
            AppHost.waitFor("the new row") { partner in stored() && list.adapter!!.itemCount == stored().size }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            // Each shown row's first text is its id grouped with spaces, so stripping the spaces
            // lets the list be compared with the stored ids in order.
            assertEquals(stored(), (0 until list.childCount).map { AppHost.texts(list.getChildAt(it)).first().replace(" ", "") })
        }
    }
}
