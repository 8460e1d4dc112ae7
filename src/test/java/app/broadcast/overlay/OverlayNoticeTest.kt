/*
 * Robolectric tests of BroadcastOverlayFragment, found by its tag in a remote-control session.
 * They read the texts of its container after partner events and after moving the main looper's
 * clock forward. The notices disappear after a delay while the recording marker stays. A chat
 * notice opens the chat fragment when tapped, and only the five newest notices are shown at once.
 */
package app.broadcast.overlay

import android.os.Looper
import android.view.View
import app.chat.ChatFragment
import com.bradazo.remotedesktop.AppHost
import com.bradazo.remotedesktop.configs.ChatMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The notices laid over a remote-control session with the stand-in partner "STAND-IN-PC". */
@RunWith(RobolectricTestRunner::class)
class OverlayNoticeTest {
    @After
    fun tearDown() = AppHost.shutdown()

    @Test
    fun noticesShowFadeAndOneOfAMessageOpensTheChat() {
        val session = AppHost.startSession("123456789")
        val overlay = session.supportFragmentManager.findFragmentByTag("notification_fragment") as BroadcastOverlayFragment
        AppHost.waitFor("the computer name notice") { "Connected to STAND-IN-PC" in AppHost.texts(overlay.container!!) }
        // A recording event adds a third notice and shows the record view.
        AppHost.partnerEvents().onSessionVideoRecord(true)
        AppHost.idle()
        assertEquals(listOf("Connected to STAND-IN-PC", "Session connected", "This session is being recorded"), AppHost.texts(overlay.container!!))
        assertEquals(View.VISIBLE, overlay.recordView!!.visibility)

        // After 3.6 s all three notices are gone, while the record view stays visible.
        later(3600)
        assertEquals(emptyList<String>(), AppHost.texts(overlay.container!!))
        assertEquals(View.VISIBLE, overlay.recordView!!.visibility)

        message("hello")
        AppHost.find(overlay.container!!, "STAND-IN-PC: hello")!!.performClick()
        // 300 ms lets the chat fragment finish opening, and the tapped notice has been removed by
        // then.
        later(300)
        assertTrue((session.supportFragmentManager.findFragmentByTag("chat_fragment") as ChatFragment).isVisible)
        assertEquals(emptyList<String>(), AppHost.texts(overlay.container!!))
    }

    @Test
    fun atMostFiveNoticesShowAtOnceTheOldestGoingFirst() {
        val session = AppHost.startSession("123456789")
        val overlay = session.supportFragmentManager.findFragmentByTag("notification_fragment") as BroadcastOverlayFragment
        AppHost.waitFor("the computer name notice") { AppHost.texts(overlay.container!!).isNotEmpty() }
        later(3600)
        (1..7).forEach { message("message $it") }
        later(300)
        assertEquals((3..7).map { "STAND-IN-PC: message $it" }, AppHost.texts(overlay.container!!))
        // Another 3.5 s removes the remaining five.
        later(3500)
        assertEquals(emptyList<String>(), AppHost.texts(overlay.container!!))
    }

    private fun message(text: String) {
        // Each message comes from partner 123456789 with a nanoTime stamp. idle then lets the
        // overlay add it.
        AppHost.partnerEvents().onChatMessage(ChatMessage("123456789", true, "STAND-IN-PC", text, System.nanoTime()))
        AppHost.idle()
    }

    /**
     * Moves the main looper's clock forward by the given time and runs every task due within it,
     * such as the notice fades.
     */
    private fun later(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
