/*
 * Checks the two Room-backed stores against the Robolectric application context: saved partner
 * connections and chat history. The connection test round-trips one model through insert, lookup
 * by ID, listing and delete. The chat test inserts one message from two days ago and one from a
 * second ago under different meeting IDs, then runs the expiry cleaner for each meeting.
 */
package com.bradazo.remotedesktop.db

import org.robolectric.RuntimeEnvironment
import com.bradazo.remotedesktop.AppHost
import com.bradazo.remotedesktop.configs.SystemId
import com.bradazo.remotedesktop.db.chatHistory.ChatHistoryCleaner
import com.bradazo.remotedesktop.db.chatHistory.ChatHistoryDatabase
import com.bradazo.remotedesktop.db.chatHistory.ChatHistoryModel
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaDatabase
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    /**
     * A getter, so the application is fetched each time it is used rather than held from
     * construction.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = AppHost.shutdown()

    @Test
    fun savedConnectionIsStoredReadBackAndDeleted() = runBlocking {
        val dao = ZalteZaDatabase.getDatabase(context).zalteZaDao()
        val model = ZalteZaModel("123456789", "Office PC", SystemId.Windows, Date(1000), true, "key", null)
        dao.insert(model)
        // The lookup passes null and still finds the row, so the test relies on getDatabase
        // returning the instance built with a context just above.
        val read = ZalteZaDatabase.getDatabase(null).zalteZaDao().getItemById("123456789")!!
        assertEquals(model, read)
        // Changing comment leaves the models equal inside sets, so the assertion holds only if
        // comment takes no part in equals and hashCode.
        assertEquals(setOf(model), setOf(read.apply { comment = "Second floor" }))
        assertEquals(SystemId.Windows, read.systemId)
        assertEquals(listOf(model), dao.getAllHistory())
        dao.delete(model)
        assertNull(dao.getItemById("123456789"))
    }

    @Test
    fun chatHistoryIsReadByServerIdAndClearedAfterOneDay() = runBlocking {
        val dao = ChatHistoryDatabase.getDatabase(context).chatHistoryDao()
        val now = System.currentTimeMillis()
        // 2 * 86_400_000 ms is two days ago, past the one-day limit; the second message, from 1000
        // ms ago, is within it.
        dao.insert(ChatHistoryModel(now - 2 * 86_400_000L, "meeting1", true, "Ann", "old"))
        dao.insert(ChatHistoryModel(now - 1000, "meeting2", false, "Me", "recent"))
        assertEquals(listOf("old"), dao.getAllByServerId("meeting1")!!.map { it!!.text })

        // The cleaner runs per meeting ID; meeting1 loses its old message and meeting2 keeps its
        // recent one.
        ChatHistoryCleaner.checkExpiredChatHistoryByMeetingId(context, "meeting1")
        ChatHistoryCleaner.checkExpiredChatHistoryByMeetingId(context, "meeting2")
        assertEquals(0, dao.getAllByServerId("meeting1")!!.size)
        assertEquals(listOf("recent"), dao.getAllByServerId("meeting2")!!.map { it!!.text })
    }
}
