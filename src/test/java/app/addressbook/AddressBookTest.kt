/*
 * Robolectric tests that drive the address book through its screens and then check the Room table
 * behind it. Each test boots the app through AppHost and reaches AddressBookActivity from a
 * MainActivity overflow item. It then fills in or imports contacts, waits until the save has
 * reached the ZalteZa table, and compares the stored rows field by field. The helpers keep no
 * state of their own, because the database and the app both come from AppHost. That is why every
 * test ends with shutdown.
 */
package app.addressbook

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.FileProvider
import com.bradazo.remotedesktop.AppHost
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.activity.AddressBookActivity
import com.bradazo.remotedesktop.activity.MainActivity
import com.bradazo.remotedesktop.configs.SystemId
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaDatabase
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Date

/** Jobs 25-26: a contact added or edited in the address book, and the book exported and imported as a .cblrd file. */
@RunWith(RobolectricTestRunner::class)
class AddressBookTest {
    /**
     * Runs after every test, so each test has to boot AppHost itself and none relies on an app
     * left by an earlier one.
     */
    @After
    fun tearDown() = AppHost.shutdown()

    private fun dao() = ZalteZaDatabase.getDatabase(AppHost.app).zalteZaDao()
    /**
     * The DAO call suspends, so runBlocking makes the read finish on the test thread before any
     * assertion uses it.
     */
    private fun stored() = runBlocking { dao().getAllHistory() }

    private fun main(): MainActivity {
        // The app is booted first, and the launcher intent is then followed to the activity it
        // starts.
        AppHost.boot()
        return AppHost.follow(AppHost.launcherIntent()) as MainActivity
    }

    /** The overflow's [item] tapped on [main]; returns the screen it opens. */
    private fun menu(main: Activity, item: Int): Activity {
        shadowOf(main).clickMenuItem(item)
        // The click starts the next screen asynchronously, so the test polls with peek, which
        // leaves the intent queued, and only then takes it with nextStartedActivity.
        AppHost.waitFor("the next screen") { shadowOf(AppHost.app).peekNextStartedActivity() != null }
        return AppHost.follow(shadowOf(AppHost.app).nextStartedActivity)
    }

    /**
     * Types the three form fields and taps Save. The comment defaults to an empty string, so
     * callers may leave it out.
     */
    private fun AddressBookActivity.fill(id: String, name: String, comment: String = "") {
        findViewById<EditText>(R.id.textInputComputerId).setText(id)
        findViewById<EditText>(R.id.textInputContactName).setText(name)
        findViewById<EditText>(R.id.textInputComment).setText(comment)
        findViewById<View>(R.id.buttonSave).performClick()
    }

    @Test
    fun addressBookSavesAValidContactAndRefusesAWrongId() {
        val book = menu(main(), R.id.menuAddressBook) as AddressBookActivity
        // Eight digits: the id field gets an error and the screen stays open.
        book.fill("12345678", "Office PC")
        assertEquals("Wrong ID", book.findViewById<EditText>(R.id.textInputComputerId).error)
        assertFalse(book.isFinishing)

        // Nine digits, this time with a comment: the save is accepted and the screen finishes.
        book.fill("123456789", "Office PC", "Second floor")
        assertTrue(book.isFinishing)
        // The row is written after the screen starts finishing, so the test polls until it is
        // there.
        AppHost.waitFor("the contact") { stored().isNotEmpty() }
        val saved = stored().single()
        // A name typed into the form is stored with isComputerNameEdited true, the fourth value
        // here.
        assertEquals(listOf("123456789", "Office PC", "Second floor", "true"),
            listOf(saved.connectionId, saved.computerName, saved.comment, saved.isComputerNameEdited.toString()))
    }

    /** The file button of [book] tapped and [file] picked in the system's file picker. */
    private fun import(book: AddressBookActivity, file: File) {
        // The picker opens from the end icon of the name field's layout, which is looked up by the
        // Material library's own id.
        book.findViewById<View>(R.id.contactNameLayout).findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
        val pick = shadowOf(book).nextStartedActivityForResult
        // The request allows any MIME type, so the .cblrd check has to come from the picked file's
        // name. The third test shows this.
        assertEquals(Intent.ACTION_GET_CONTENT to "*/*", pick.intent.action to pick.intent.type)
        // Builds a content uri for the file through the app's FileProvider, whose authority is the
        // package name plus .fileprovider.
        val uri = FileProvider.getUriForFile(AppHost.app, "${AppHost.app.packageName}.fileprovider", file)
        // Delivers the pick as the result of that same request, with RESULT_OK and the uri as
        // data.
        shadowOf(book).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /**
     * Writes the text to a file of that name in the app's files directory and returns the file. An
     * existing file is overwritten.
     */
    private fun file(name: String, text: String) = File(AppHost.app.filesDir, name).apply { writeText(text) }

    @Test
    fun exportSharesTheBookAsCblrdAndImportAddsItBack() {
        AppHost.boot()
        runBlocking {
            // The first row has every field set. The second has an empty name, an Unknown system,
            // date 0, encryption off and a null comment, so the export also covers empty and null
            // values.
            dao().insert(ZalteZaModel("123456789", "Office PC", SystemId.Windows, Date(5_000_000), true, "QUJD", "Second floor", true))
            dao().insert(ZalteZaModel("987654321", "", SystemId.Unknown, Date(0), false, "", null))
        }
        val main = AppHost.follow(AppHost.launcherIntent())
        // Export opens no screen of its own: the menu item goes straight to a share sheet.
        shadowOf(main).clickMenuItem(R.id.menuExportAddressBook)
        AppHost.waitFor("the share sheet") { shadowOf(AppHost.app).peekNextStartedActivity() != null }
        val chooser = shadowOf(AppHost.app).nextStartedActivity
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT, and that intent holds
        // the file.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_CHOOSER to Intent.ACTION_SEND, chooser.action to send.action)
        val uri = send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        // The name is addressBook_ followed by two-digit, two-digit and four-digit groups
        // separated by underscores, with the .cblrd extension.
        assertTrue(uri.lastPathSegment!!.matches(Regex("addressBook_\\d\\d_\\d\\d_\\d{4}\\.cblrd")))
        // The shared uri can be read through the content resolver, and it holds a JSON array with
        // one object per row, keyed by id.
        val json = JSONArray(AppHost.app.contentResolver.openInputStream(uri)!!.reader().readText())
        assertEquals(listOf("123456789", "987654321"), (0 until json.length()).map { json.getJSONObject(it).getString("id") })
        // The exported JSON is saved again under a .cblrd name in filesDir, so the import can pick
        // it through the FileProvider.
        val exported = File(AppHost.app.filesDir, "backup.cblrd").apply { writeText(json.toString()) }

        // Emptying the table first means the import's count and the later lookup depend only on
        // the file.
        runBlocking { stored().forEach { dao().delete(it) } }
        val book = menu(main, R.id.menuAddressBook) as AddressBookActivity
        import(book, exported)
        // A successful import closes the screen, and its toast reports how many entries were
        // added.
        AppHost.waitFor("the import") { book.isFinishing }
        assertEquals("Imported 2", ShadowToast.getTextOfLatestToast())
        val office = stored().single { it.connectionId == "123456789" }
        // Every field of the full row survives the round trip. The date is compared as epoch
        // milliseconds, 5000000.
        assertEquals(listOf("Office PC", "Windows", "5000000", "true", "QUJD", "Second floor"), office.run {
            listOf(computerName, systemId.toString(), lastConnectionDate.time.toString(), encryptionOn.toString(), encryptionKey, comment) })
    }

    @Test
    fun importReadsLegacyKeysSkipsBadEntriesAndRefusesOtherFiles() {
        val book = menu(main(), R.id.menuAddressBook) as AddressBookActivity
        import(book, file("contacts.txt", "[]"))
        AppHost.waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "Invalid file type: expected *.cblrd" }
        assertFalse(book.isFinishing)

        import(book, file("old.cblrd", """[
            {"serverId": "111222333", "computerName": "DESKTOP-1", "customComputerName": "Mine", "systemVersion": "Linux",
             "lastConnect": "100.813609", "isEncryption": false, "rsaKey": "QUJD", "note": "lab"},
            {"id": "444555666"}]"""))
        AppHost.waitFor("the import") { book.isFinishing }
        assertEquals("Imported 1, skipped 1", ShadowToast.getTextOfLatestToast())
        val old = stored().single()
        // customComputerName takes precedence over computerName and marks the name as edited. The
        // string lastConnect is turned into the epoch milliseconds asserted here.
        assertEquals(listOf("111222333", "Mine", "true", "Linux", "978296500000", "lab"), old.run {
            listOf(connectionId, computerName, isComputerNameEdited.toString(), systemId.toString(), lastConnectionDate.time.toString(), comment) })
        // The legacy id was logged as a missing field, without the entry's key.
        assertTrue(ShadowLog.getLogsForTag("AddressBookImport").let { logs -> logs.isNotEmpty() && logs.none { "QUJD" in it.msg } })
    }

    @Test
    fun editContactKeepsItsNameThroughTheNextSessionAndTheFormChecksIdAndKey() {
        AppHost.boot()
        // The row starts with date 0, so a later date shows that the session saved the connection.
        runBlocking { dao().insert(ZalteZaModel("123456789", "STAND-IN-PC", SystemId.Windows, Date(0), false, "", null)) }
        val main = AppHost.follow(AppHost.launcherIntent()) as MainActivity
        val list = main.findViewById<RecyclerView>(R.id.zalteZaRecyclerView)
        AppHost.waitFor("the list") { list.childCount == 1 }
        // Opening the row's info first makes the edit-contact menu item available on the main
        // screen.
        list.getChildAt(0).findViewById<View>(R.id.imageViewInfo).performClick()
        AppHost.idle()
        val book = menu(main, R.id.menuEditContact) as AddressBookActivity
        val id = book.findViewById<EditText>(R.id.textInputComputerId)
        // The form loads the stored contact asynchronously and shows the id in groups of three,
        // 123 456 789.
        AppHost.waitFor("the stored contact") { id.text.toString() == "123 456 789" }
        assertEquals("STAND-IN-PC", book.findViewById<EditText>(R.id.textInputContactName).text.toString())

        // idle lets the switch's effect settle before the key field is read.
        book.findViewById<CompoundButton>(R.id.switchUseEncryption).performClick()
        AppHost.idle()
        val key = book.findViewById<EditText>(R.id.editTextEncryptionKey)
        key.setText("QUJD")
        // The id typed as 12 3456 789 passes, so its spaces are ignored. The four-character key
        // fails the key check and blocks the save.
        book.fill("12 3456 789", "Office PC")
        assertEquals("Wrong key", key.error)
        assertFalse(book.isFinishing)
        // Turning encryption off again removes the key check, and the same form then saves.
        book.findViewById<CompoundButton>(R.id.switchUseEncryption).performClick()
        book.fill("12 3456 789", "Office PC")
        assertTrue(book.isFinishing)
        AppHost.waitFor("the edit") { stored().single().computerName == "Office PC" }

        AppHost.waitLinked()
        AppHost.startSession("123456789")
        // Polls until the session writes a connection date above 0.
        AppHost.waitFor("the connection saved") { stored().single().lastConnectionDate.time > 0 }
        // The hand-typed name survives the session's own save of the row.
        assertEquals("Office PC", stored().single().computerName)
        // The session did ask the partner for its system info, so the name was kept even though
        // that call ran.
        assertTrue(AppHost.partnerLog().contains("serverSystemInfo()"))
    }
}
