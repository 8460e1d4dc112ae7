/*
 * Covers three settings-side features: the Send logs row, the rate dialog shown after a session,
 * and the service that forwards new log lines. Results are read from what the app hands to
 * Android: the chooser intent and the zip behind its content URI. The tests also read the tagged
 * dialog on each new MainActivity, the rate_dialog_counter preference, and the userlog files
 * written under filesDir.
 */
package app.settings

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RatingBar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.core.CoreServiceSingleton
import com.bradazo.remotedesktop.AppHost
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.activity.MainActivity
import com.bradazo.remotedesktop.services.LogfileObserverService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipInputStream

/** Jobs 29 and 32 and the log watcher: the logs sent by e-mail, the rating asked, new log lines forwarded. */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    @After
    fun tearDown() = AppHost.shutdown()

    private fun prefs() = CoreServiceSingleton.instance.preferences

    @Test
    fun sendLogsOffersTheZippedLogFolderInAnEmail() {
        AppHost.boot()
        val main = AppHost.follow(AppHost.launcherIntent())
        main.findViewById<View>(R.id.nav_options).performClick()
        AppHost.idle()
        // Scrolls to the last row so that Send logs is laid out and can be found by its text.
        main.findViewById<RecyclerView>(R.id.recyclerViewSettings).run { scrollToPosition(adapter!!.itemCount - 1) }
        AppHost.idle()
        AppHost.tap(main.window.decorView, "Send logs")

        val chooser = shadowOf(AppHost.app).nextStartedActivity
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The chooser wraps an ACTION_SEND intent whose selector is a mailto: URI, which limits
        // the offer to apps that handle mail.
        assertEquals(listOf(Intent.ACTION_CHOOSER, Intent.ACTION_SEND, "mailto:"), listOf(chooser.action, mail.action, mail.selector!!.data.toString()))
        assertEquals("\"${main.getString(R.string.app_name)} (Android) logs\"", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val zip = mail.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The zip is shared through the app's FileProvider under files/log.zip.
        assertEquals("content://${AppHost.app.packageName}.fileprovider/files/log.zip", zip.toString())
        // Read as the mail app reads it (left open: closing a provider's stream needs java.io opened to Robolectric).
        val entries = ZipInputStream(AppHost.app.contentResolver.openInputStream(zip)).let { z ->
            generateSequence { z.nextEntry }.associate { it.name to z.readBytes().decodeToString() } }
        // Entries map each name to its text, and the client's log sits at /testDir/log inside the
        // zip.
        assertTrue(entries.getValue("/testDir/log").contains("[stand-in client] init("))
    }

    @Test
    fun rateDialogFollowsANormalEndAtMostHourlyAndTheReviewFlowFollows15Sessions() {
        val session = AppHost.startSession("123456789")
        // Leaving through the exit button is the normal session end that the rate dialog follows.
        session.findViewById<View>(R.id.exit).performClick()
        AppHost.waitFor("the session end") { session.isFinishing }
        AppHost.reap()
        AppHost.waitLinked()
        val rate = { main: MainActivity -> (main.supportFragmentManager.findFragmentByTag("rate_connection_dialog") as? DialogFragment)?.dialog }

        // With the counter at 16, the next launch resets it to 1 and shows no rate dialog.
        prefs().edit().putInt("rate_dialog_counter", 16).commit()
        var main = AppHost.follow(AppHost.launcherIntent()) as MainActivity
        assertEquals(1, prefs().getInt("rate_dialog_counter", 0))
        assertNull(rate(main))

        main = AppHost.follow(AppHost.launcherIntent()) as MainActivity
        // The launch after that shows the dialog.
        assertTrue(rate(main)!!.isShowing)
        assertTrue(AppHost.texts(rate(main)!!.window!!.decorView).contains("Rate the connection"))
        val dialog = rate(main)!!
        val stars = dialog.findViewById<RatingBar>(R.id.ratingBarRateConnection)
        val shown = stars.width
        // measure(0, 0) passes UNSPECIFIED for both sides, which gives the bar's natural width. If
        // that equals the laid-out width, no star is cut off.
        assertEquals(stars.apply { measure(0, 0) }.measuredWidth, shown)   // all five stars show
        // 0.9 of the width falls in the last fifth of the bar, 0.8 to 1.0.
        AppHost.touch(stars, across = 0.9f)   // the fifth star
        assertEquals(5f, stars.rating)
        // Choosing a rating closes the dialog by itself.
        assertFalse(dialog.isShowing)

        main = AppHost.follow(AppHost.launcherIntent()) as MainActivity
        // A third launch soon after the rating shows no dialog.
        assertNull(rate(main))
    }

    @Test
    fun logWatcherStartedWithTheLogForwardsItsNewLines() {
        // This is read before AppHost.boot, so the start request was already made when the test
        // began.
        val started = shadowOf(AppHost.app).nextStartedService
        assertEquals(LogfileObserverService::class.java.name, started.component!!.className)
        val log = File(started.getStringExtra("observable_file_path")!!)
        assertEquals(File(AppHost.app.filesDir, "testDir/log"), log)

        AppHost.boot()
        // The recorded intent is replayed into a service built by Robolectric, so the watcher runs
        // with the same file path.
        Robolectric.buildService(LogfileObserverService::class.java, started).create().startCommand(0, 1)
        // Reads every userlog file under filesDir as ISO-8859-1. That charset maps each byte to a
        // character, so decoding cannot fail on any content.
        val crashlyticsLog = { AppHost.app.filesDir.walk().filter { it.isFile && it.name == "userlog" }.joinToString { it.readText(Charsets.ISO_8859_1) } }
        // A probe line is appended on every poll until one is forwarded, so the wait does not
        // depend on when the watcher starts reading.
        AppHost.waitFor("the watcher") { log.appendText("watching?\n"); "watching?" in crashlyticsLog() }
        log.appendText("first new line\nx ::onAudioReady y\nsecond new line\n")
        AppHost.waitFor("the new lines forwarded") { "second new line" in crashlyticsLog() }
        // The line holding ::onAudioReady was dropped, while the lines around it were forwarded.
        assertTrue("first new line" in crashlyticsLog() && "::onAudioReady" !in crashlyticsLog())
    }
}
