/*
 * Robolectric tests of ChatFragment in a remote-control session and in a meeting. They cover
 * sending, the partner's echo, typing notices, copying on long press, the unread badge, and the
 * ChatHistory rows kept in Room. Each test opens the chat through its Chat control and reads
 * message bodies from the RecyclerView's laid-out children only. History is stored under the
 * session's id, and a meeting uses the meeting id.
 */
package app.chat

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.CoreServiceSingleton
import com.bradazo.remotedesktop.AppHost
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.activity.BroadcastImageActivity
import com.bradazo.remotedesktop.configs.ChatMessage
import com.bradazo.remotedesktop.db.chatHistory.ChatHistoryDatabase
import com.bradazo.remotedesktop.db.chatHistory.ChatHistoryModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Chat with the stand-in partner 123456789 ("STAND-IN-PC"), which echoes each message it gets. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    @After
    fun tearDown() {
        System.clearProperty("stub.meeting")
        AppHost.shutdown()
    }

    @Test
    fun chatWithThePartnerOfARemoteControlSession() {
        AppHost.boot()
        val dao = ChatHistoryDatabase.getDatabase(AppHost.app).chatHistoryDao()
        // A message one hour old, stored before the session starts, has to be loaded into the chat
        // when it opens.
        runBlocking { dao.insert(ChatHistoryModel(ChatMessage("123456789", true, "STAND-IN-PC", "earlier", System.currentTimeMillis() - 3_600_000))) }
        val session = AppHost.startSession("123456789")
        // The user's own display name is what sendMessage carries, so the log check below uses it.
        val me = CoreServiceSingleton.instance.displayName.toString()

        val chat = openChat(session)
        assertEquals(listOf("earlier"), bodies(chat))
        chat.requireView().findViewById<EditText>(R.id.editTextMessage).setText("hi there")
        chat.requireView().findViewById<View>(R.id.buttonSendMessage).performClick()
        AppHost.idle()
        assertEquals(listOf("earlier", "hi there", "hi there"), bodies(chat))   // mine, then the partner's echo
        // Typing status 1, the message and typing status 0 all reached the partner. containsAll
        // does not check their order.
        assertTrue(AppHost.partnerLog().containsAll(listOf("chatTypeNotification(1)", "sendMessage($me, hi there)", "chatTypeNotification(0)")))
        // The earlier row plus the two new messages make three rows. They are written
        // asynchronously, hence the poll.
        AppHost.waitFor("the history rows") { runBlocking { dao.getAllByServerId("123456789") }!!.size == 3 }

        AppHost.partnerEvents().onChatTypeNotification("123456789", "STAND-IN-PC", true)
        AppHost.idle()
        val typing = chat.requireView().findViewById<TextView>(R.id.textViewIsTyping)
        assertEquals(View.VISIBLE to "STAND-IN-PC is typing...", typing.visibility to typing.text.toString())
        // A false notice hides the line but keeps its space: INVISIBLE, not GONE.
        AppHost.partnerEvents().onChatTypeNotification("123456789", "STAND-IN-PC", false)
        AppHost.idle()
        assertEquals(View.INVISIBLE, typing.visibility)

        // Row 1 is the user's own message. A long press on its body copies its text to the
        // clipboard.
        rows(chat)[1].findViewById<View>(R.id.textViewMessageBody).performLongClick()
        val clipboard = AppHost.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("hi there", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // The partner writes while the chat is closed: a badge and a notice; reopened, the chat shows it all.
        session.onBackPressed()
        AppHost.idle()
        assertFalse(chat.isVisible)
        AppHost.partnerEvents().onChatMessage(ChatMessage("123456789", true, "STAND-IN-PC", "still there?", System.currentTimeMillis()))
        AppHost.idle()
        assertEquals("1", session.findViewById<TextView>(R.id.chatBadget).text.toString())
        assertTrue(AppHost.texts(session.findViewById(R.id.notificationContainer)).contains("STAND-IN-PC: still there?"))
        openChat(session)
        // Reopening shows all four messages in order and hides the unread badge.
        assertEquals(listOf("earlier", "hi there", "hi there", "still there?"), bodies(chat))
        assertEquals(View.INVISIBLE, session.findViewById<View>(R.id.chatBadget).visibility)
    }

    @Test
    fun meetingChatIsKeptUnderTheMeetingIdNotThePartnerId() {
        System.setProperty("stub.meeting", "ab12cd34")
        val session = AppHost.startSession("ab12cd34", meeting = true)
        val chat = openChat(session)
        chat.requireView().findViewById<EditText>(R.id.editTextMessage).setText("hello all")
        chat.requireView().findViewById<View>(R.id.buttonSendMessage).performClick()
        AppHost.idle()
        // The sent text appears twice: the user's copy and the echo.
        assertEquals(listOf("hello all", "hello all"), bodies(chat))

        val dao = ChatHistoryDatabase.getDatabase(AppHost.app).chatHistoryDao()
        AppHost.waitFor("the history rows") { runBlocking { dao.getAllByServerId("ab12cd34") }!!.size == 2 }
        assertEquals(emptyList<Any>(), runBlocking { dao.getAllByServerId("123456789") })

        session.onBackPressed()
        AppHost.idle()
        // A message from the partner's id still counts on the meeting's badge while the chat is
        // closed.
        AppHost.partnerEvents().onChatMessage(ChatMessage("123456789", true, "STAND-IN-PC", "welcome", System.currentTimeMillis()))
        AppHost.idle()
        assertEquals("1", session.findViewById<TextView>(R.id.chatBadget).text.toString())
    }

    private fun openChat(session: BroadcastImageActivity): ChatFragment {
        // Finds the control by its visible text "Chat" anywhere in the window and touches it.
        AppHost.touch(AppHost.find(session.window.decorView, "Chat")!!)
        AppHost.idle()
        return (session.supportFragmentManager.findFragmentByTag("chat_fragment") as ChatFragment).also { assertTrue(it.isVisible) }
    }

    /**
     * Only children that are laid out are listed, in screen order, so rows scrolled off screen are
     * not counted.
     */
    private fun rows(chat: ChatFragment) = chat.requireView().findViewById<RecyclerView>(R.id.recyclerViewChat).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun bodies(chat: ChatFragment) = rows(chat).map { it.findViewById<TextView>(R.id.textViewMessageBody).text.toString() }
}
