/*
 * Joins the meeting that the partner hosts when stub.meeting is set, then checks what the join
 * sends, what it clears, and how the meeting screens react to partner events. Partner callbacks
 * are raised through AppHost.partnerEvents() and followed by AppHost.idle(), so the UI has caught
 * up before any rows are read. The people list is read from the RecyclerView's attached rows in
 * display order, by name and by whether the voice icon shows. The last test works on the main
 * screen's id field without joining anything.
 */
package app.meeting

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.core.CoreServiceSingleton
import app.ui.connect.people.MeetingPeopleFragment
import com.bradazo.remotedesktop.AppHost
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.activity.MainActivity
import com.bradazo.remotedesktop.configs.AlienConnection
import com.bradazo.remotedesktop.configs.AudioParameters
import com.bradazo.remotedesktop.configs.ChatMessage
import com.bradazo.remotedesktop.configs.ClientVoiceContext
import com.bradazo.remotedesktop.configs.SystemInfo
import com.bradazo.remotedesktop.db.chatHistory.ChatHistoryDatabase
import com.bradazo.remotedesktop.db.chatHistory.ChatHistoryModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Joining a meeting by its id and its participants, with the stand-in hosting meeting ab12cd34. */
@RunWith(RobolectricTestRunner::class)
class MeetingTest {
    @Before
    fun partner() {
        System.setProperty("stub.meeting", "ab12cd34")
    }

    @After
    fun tearDown() {
        System.clearProperty("stub.meeting")
        AppHost.shutdown()
    }

    @Test
    fun joinMeetingById() {
        // Booted first so the chat-history row can be stored before the session exists.
        AppHost.boot()
        val dao = ChatHistoryDatabase.getDatabase(AppHost.app).chatHistoryDao()
        // 2 * 86,400,000 ms = 172,800,000 ms, which is two days before now.
        val twoDaysAgo = System.currentTimeMillis() - 2 * 86_400_000L
        runBlocking { dao.insert(ChatHistoryModel(ChatMessage("ab12cd34", true, "Host", "old news", twoDaysAgo))) }

        val session = AppHost.startSession("ab12cd34", meeting = true)

        assertTrue(session.supportFragmentManager.findFragmentByTag("meeting_toolbar")!!.isVisible)
        // The first argument of the invitation lookup is empty, and the meeting id comes second.
        assertTrue(AppHost.partnerLog().contains("resolveInvitationRequestWithClientId(, ab12cd34)"))
        // The join registers the client with an empty password and the meeting id as the third
        // argument.
        assertTrue(AppHost.partnerLog().any { it.startsWith("registrateV2(123456789, <password 0 chars>, ab12cd34,") })
        // Joining cleared the two-day-old message for this meeting, both from the database and
        // from the core's in-memory list.
        assertEquals(emptyList<Any>(), runBlocking { dao.getAllByServerId("ab12cd34") })
        assertEquals(emptyList<Any>(), CoreServiceSingleton.instance.chatMessages)
    }

    @Test
    fun peopleListFollowsParticipantsAndWhoSpeaks() {
        val session = AppHost.startSession("ab12cd34", meeting = true)
        val me = CoreServiceSingleton.instance.displayName.toString()
        session.findViewById<View>(R.id.people).performClick()
        AppHost.idle()

        val people = session.supportFragmentManager.findFragmentByTag("meeting_people_fragment") as MeetingPeopleFragment
        assertTrue(people.isVisible)
        // The partner's PC is listed first and this device last, with its display name marked
        // (You). The badge counts both.
        assertEquals(listOf("STAND-IN-PC", "$me (You)"), names(people))
        assertEquals("2", session.findViewById<TextView>(R.id.peopleBadget).text.toString())
        val notices = session.findViewById<View>(R.id.notificationContainer)
        // Notices appear in order: first the connection, then each join.
        assertEquals(listOf("Session connected", "STAND-IN-PC joined the session", "$me joined the session"), AppHost.texts(notices))

        // The partner reports a guest joining, then speaking, then the guest leaving.
        val host = AlienConnection("123456789", false, SystemInfo(1, "10.0", "STAND-IN-PC", "user", false), AudioParameters(true, true))
        val guest = AlienConnection("555666777", false, SystemInfo(5, "6.1", "GUEST-PC", "guest", false), AudioParameters(true, true))
        // Each call carries the whole list of other participants, so a guest leaves by being
        // absent from a later list. This device stays last throughout.
        AppHost.partnerEvents().onAlienConnected(arrayListOf(host, guest))
        AppHost.idle()
        assertEquals(listOf("STAND-IN-PC", "GUEST-PC", "$me (You)"), names(people))
        assertEquals("3", session.findViewById<TextView>(R.id.peopleBadget).text.toString())
        AppHost.partnerEvents().onClientVoiceContext(ClientVoiceContext("555666777", true))
        AppHost.idle()
        // The flags follow row order, so only the guest's row, the second one, shows the voice
        // icon.
        assertEquals(listOf(false, true, false), speaking(people))
        AppHost.partnerEvents().onAlienConnected(arrayListOf(host))
        AppHost.idle()
        assertEquals(listOf("STAND-IN-PC", "$me (You)"), names(people))
        // containsAll is used because the notice list also keeps the earlier entries.
        assertTrue(AppHost.texts(notices).containsAll(listOf("GUEST-PC joined the session", "GUEST-PC left the session")))
    }

    @Test
    fun meetingIdIsGroupedInPairsAndConnectNeedsEightCharacters() {
        AppHost.boot()
        val main = AppHost.follow(AppHost.launcherIntent()) as MainActivity
        val field = main.findViewById<EditText>(R.id.editTextTabLayout)
        field.setText("123456789")
        // A nine-character id is grouped in threes as it is typed.
        assertEquals("123 456 789", field.text.toString())

        main.findViewById<View>(R.id.nav_meeting).performClick()
        AppHost.idle()
        assertEquals("", field.text.toString())   // each tab keeps its own id
        field.setText("ab12cd34")
        // Meeting ids are grouped in pairs, and a trailing odd character stands alone.
        assertEquals("ab 12 cd 34", field.text.toString())
        field.setText("ab12cd3")
        assertEquals("ab 12 cd 3", field.text.toString())
        main.findViewById<View>(R.id.buttonConnect).performClick()
        // idleFor runs the main-looper work due within the next 200 ms, not only the work that is
        // due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(main.getString(R.string.error_wrong_meeting_id), field.error?.toString())
        // Seven characters are refused: the field shows the wrong-meeting-id error and no activity
        // is started.
        assertEquals(null, shadowOf(AppHost.app).nextStartedActivity)

        main.findViewById<View>(R.id.nav_remote_control).performClick()
        AppHost.idle()
        // The remote-control tab gets its own id back.
        assertEquals("123 456 789", field.text.toString())
    }

    /**
     * getChildAt returns only the rows currently attached, so these helpers see just the laid-out
     * rows.
     */
    private fun rows(people: MeetingPeopleFragment) =
        people.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewPeople).let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }
        }

    private fun names(people: MeetingPeopleFragment) = rows(people).map { it.findViewById<TextView>(R.id.textViewPeopleName).text.toString() }

    private fun speaking(people: MeetingPeopleFragment) =
        rows(people).map { it.findViewById<View>(R.id.imageViewVoiceContext).visibility == View.VISIBLE }
}
