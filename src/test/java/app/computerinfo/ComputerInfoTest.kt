/*
 * Robolectric tests of ComputerInfoFragment, opened from a MainActivity history row. They cover
 * the details it lists, Connect starting BroadcastImageActivity, and the key dialog that stores,
 * replaces or clears a row's encryption key. Each test saves one ZalteZa row, opens it, acts on
 * it, then reads the row back from Room, because the screen writes asynchronously. The stub.key
 * property, set by one test, is cleared after each test.
 */
package app.computerinfo

import android.app.Dialog
import android.graphics.Rect
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.zalteza.ui.ZalteZaAdapter
import com.bradazo.remotedesktop.AppHost
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.activity.BroadcastImageActivity
import com.bradazo.remotedesktop.activity.MainActivity
import com.bradazo.remotedesktop.configs.SystemId
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaDatabase
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel
import com.bradazo.remotedesktop.fragments.computerInfoFragment.ComputerInfoFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date

/** Jobs 23-24: a history row's details, Connect from there, and the connection's encryption key. */
@RunWith(RobolectricTestRunner::class)
class ComputerInfoTest {
    @After
    fun tearDown() {
        System.clearProperty("stub.key")
        AppHost.shutdown()
    }

    private fun dao() = ZalteZaDatabase.getDatabase(AppHost.app).zalteZaDao()

    /** The main screen with [row] saved, its info icon tapped; returns the computer-info screen. */
    private fun openInfo(row: ZalteZaModel): ComputerInfoFragment {
        AppHost.boot()
        // The row is saved before launch so the list shows it from the start.
        runBlocking { dao().insert(row) }
        val main = AppHost.follow(AppHost.launcherIntent()) as MainActivity
        val list = main.findViewById<RecyclerView>(R.id.zalteZaRecyclerView)
        AppHost.waitFor("the list") { list.childCount == 1 }
        list.getChildAt(0).findViewById<View>(R.id.imageViewInfo).performClick()
        AppHost.idle()
        // The screen re-reads its row on resume and binds it again; a person taps once that has shown.
        Thread.sleep(300)
        AppHost.idle()
        // The info screen sits one level down: it is the primary navigation fragment of the child
        // manager of the activity's primary navigation fragment.
        return main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment as ComputerInfoFragment
    }

    private fun Fragment.texts() = AppHost.texts(requireView())

    /**
     * Bytes 0 to 416, wrapping past 127 through toByte. Since 417 = 3 × 139, the Base64 has 139 ×
     * 4 = 556 characters and no padding.
     */
    private val key = Base64.getEncoder().encodeToString(ByteArray(417) { it.toByte() })

    /**
     * The !! makes a missing row fail the test right here.
     */
    private fun stored() = runBlocking { dao().getItemById("123456789")!! }

    /** The key dialog of [info] once shown; a dialog in [seen] is a former one. */
    private fun keyDialog(info: ComputerInfoFragment, seen: MutableSet<Any>): Dialog {
        val tag = "encrypt_key_fragment"
        // A dialog counts only if it is showing and is not one already returned. So a former
        // dialog still holding the tag is never taken for the next one.
        AppHost.waitFor(tag) { (info.childFragmentManager.findFragmentByTag(tag) as? DialogFragment)
            ?.takeIf { it !in seen }?.dialog?.isShowing == true }
        // Records the fragment in seen before returning its dialog, so the next call waits for a
        // new one.
        return (info.childFragmentManager.findFragmentByTag(tag) as DialogFragment).also { seen += it }.requireDialog()
    }

    /** The encryption switch scrolled into view, as a person scrolls to it, and touched on its thumb. */
    private fun tapSwitch(info: ComputerInfoFragment) = info.requireView().findViewById<View>(R.id.switchEncryption).let {
        // Asks the parents to scroll the whole switch on screen at once, so the touch lands on it.
        it.requestRectangleOnScreen(Rect(0, 0, it.width, it.height), true)
        AppHost.idle()
        // across = 0.95f touches near the right edge, where the switch's thumb is.
        AppHost.touch(it, across = 0.95f)
    }

    private fun shownKey(info: ComputerInfoFragment) = info.requireView().findViewById<TextView>(R.id.textViewEncryptionKey).text.toString()

    /**
     * Replaces the key field's text and taps OK. Whether the key is accepted is left to the
     * dialog.
     */
    private fun Dialog.enter(text: String) {
        findViewById<EditText>(R.id.editTextEncryptionKey).setText(text)
        findViewById<Button>(R.id.buttonOk).performClick()
    }

    @Test
    fun rowOpensItsDetailsAndConnectStartsTheSession() {
        val info = openInfo(ZalteZaModel("123456789", "", SystemId.Unknown, Date(86_400_000), false, "", "Office"))
        // Formats 86 400 000 ms with the test's default locale and time zone, which is what the
        // screen is expected to show.
        val date = SimpleDateFormat("dd MMM yyyy, HH:mm").format(Date(86_400_000))
        // With an empty name the details start at ID, and the id is shown in groups of three.
        assertEquals(listOf("ID", "123 456 789", "System", "Unknown", "Last connection", date, "Comment", "Office"), info.texts().take(8))

        info.requireView().findViewById<View>(R.id.buttonConnect).performClick()
        val session = AppHost.follow(shadowOf(AppHost.app).nextStartedActivity) as BroadcastImageActivity
        AppHost.waitStarted(session)
        // A registrateV2 call for this id shows that the session registered with the partner.
        assertTrue(AppHost.partnerLog().any { it.startsWith("registrateV2(123456789,") })
    }

    @Test
    fun switchAsksForTheKeyWhichTheNextConnectUses() {
        System.setProperty("stub.key", key)
        val info = openInfo(ZalteZaModel("123456789", "STAND-IN-PC", SystemId.Unknown, Date(), false, "", null))
        // A named row adds Name before the other details.
        assertEquals(listOf("Name", "STAND-IN-PC"), info.texts().take(2))
        tapSwitch(info)
        // The full 556-character key passes the dialog's check.
        keyDialog(info, mutableSetOf()).enter(key)
        AppHost.waitFor("the key shown") { shownKey(info) == key }
        assertEquals(true to key, stored().let { it.encryptionOn to it.encryptionKey })

        info.requireView().findViewById<View>(R.id.buttonConnect).performClick()
        AppHost.waitStarted(AppHost.follow(shadowOf(AppHost.app).nextStartedActivity) as BroadcastImageActivity)
        // The log shows encryption on and the key only by its length, 556.
        assertTrue(AppHost.partnerLog().any { it.startsWith("registrateV2(123456789,") && "encryption=1" in it && "<key 556 chars>" in it })
    }

    @Test
    fun keyAreaReplacesOrDeletesOnlyAValidKeyAndTheSwitchOffKeepsIt() {
        val seen = mutableSetOf<Any>()
        val info = openInfo(ZalteZaModel("123456789", "Archive server", SystemId.Unknown, Date(86_400_000), true, key, "Near the window", true))
        val area = info.requireView().findViewById<View>(R.id.encryptionLayout)
        // Tapping the key area of an encrypted row opens the dialog filled with the stored key.
        area.performClick()
        keyDialog(info, seen).run {
            assertEquals(key, findViewById<EditText>(R.id.editTextEncryptionKey).text.toString())
            enter(key.dropLast(4))                                // 552 characters
            assertEquals("Wrong key", findViewById<EditText>(R.id.editTextEncryptionKey).error)
            enter("!" + key.drop(1))                              // 556, but not Base64
            // A key that is not valid Base64 leaves the dialog open.
            assertTrue(isShowing)
            // The reversed key has the same length and only Base64 characters, with no padding to
            // misplace, so it passes.
            val other = key.reversed()
            enter(other)
            AppHost.waitFor("the new key shown") { shownKey(info) == other }
            assertEquals(other, stored().encryptionKey)
        }

        tapSwitch(info)
        // Turning the switch off is polled from the stored row. The key, the date and the edited
        // flag are kept.
        AppHost.waitFor("encryption off") { !stored().encryptionOn }
        assertEquals(listOf(556, 86_400_000L, true), stored().run { listOf(encryptionKey.length, lastConnectionDate.time, isComputerNameEdited) })

        AppHost.idle()
        area.performClick()
        // An empty entry clears the key instead of failing the check.
        keyDialog(info, seen).enter("")
        AppHost.waitFor("the key deleted") { stored().encryptionKey == "" }

        // A session with the computer keeps the name and the comment typed for it.
        AppHost.startSession("123456789")
        AppHost.waitFor("the session saved") { stored().lastConnectionDate.time > 86_400_000L }
        assertEquals("Archive server" to "Near the window", stored().run { computerName to comment })
    }

    @Test
    fun rowsLockShowsTheKeyReplacedOnComputerInfo() {
        // An encrypted row with no name, so the test starts from the key area.
        val info = openInfo(ZalteZaModel("123456789", "", SystemId.Unknown, Date(), true, key, null))
        info.requireView().findViewById<View>(R.id.encryptionLayout).performClick()
        val other = key.reversed()
        keyDialog(info, mutableSetOf()).enter(other)
        AppHost.waitFor("the new key stored") { stored().encryptionKey == other }
        val main = info.requireActivity() as MainActivity
        // Going back returns to the list, which has to reload the row to show the new key.
        main.onBackPressed()
        val list = main.findViewById<RecyclerView>(R.id.zalteZaRecyclerView)
        AppHost.waitFor("the list refreshed") { list.childCount == 1 && (list.adapter as ZalteZaAdapter).items[0].encryptionKey == other }
        AppHost.idle()
        // The row's lock icon opens the same dialog, now holding the replaced key.
        AppHost.touch(list.getChildAt(0).findViewById(R.id.imageViewEncryption))
        assertEquals(other, AppHost.dialog(main, "encrypt_key_fragment").findViewById<EditText>(R.id.editTextEncryptionKey).text.toString())
    }
}
