/*
 * Drives a session's encryption dialogs against the partner that AppHost provides, where the
 * system property stub.key decides which key the partner holds. Each test starts a session without
 * waiting for it to run and answers the dialog that AppHost.dialog finds by fragment tag. It then
 * checks the toasts, the stored record for id 123456789 read back through the Room DAO, and the
 * connect requests the partner logged. requests() turns those log lines into encryption/key-length
 * pairs, so one assertion covers the whole order of reconnects.
 */
package app.dialog.alert

import android.app.Dialog
import android.widget.Button
import android.widget.EditText
import com.bradazo.remotedesktop.AppHost
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.activity.BroadcastImageActivity
import com.bradazo.remotedesktop.configs.SystemId
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaDatabase
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.util.Base64
import java.util.Date

/** The encryption prompts of a session: the partner's key asked and stored, and its request to go without encryption. */
@RunWith(RobolectricTestRunner::class)
class EncryptionPromptTest {
    /**
     * 417 bytes give 556 Base64 characters (417 / 3 = 139 groups of 4) with no '=' padding. That
     * length is the one the key dialog accepts and the 556 that appears in requests().
     */
    private val key = Base64.getEncoder().encodeToString(ByteArray(417) { it.toByte() })
    /**
     * Passed to every AppHost.dialog call of a test. JUnit builds a new instance for each test
     * method, so the set never carries over between tests.
     */
    private val seen = mutableSetOf<Any>()

    @After
    fun tearDown() {
        // Cleared so that the next test's partner starts without the key.
        System.clearProperty("stub.key")
        AppHost.shutdown()
    }

    /**
     * runBlocking lets the test wait on the DAO call. The result is null when no record exists,
     * and the callers' !! makes a missing record fail at that point.
     */
    private fun stored() = runBlocking { ZalteZaDatabase.getDatabase(AppHost.app).zalteZaDao().getItemById("123456789") }

    private fun keyDialog(session: BroadcastImageActivity) = AppHost.dialog(session, "encryption_key_fragment", seen)

    private fun Dialog.field() = findViewById<EditText>(R.id.editTextEncryptionKey)

    private fun Dialog.tap(button: Int) = findViewById<Button>(button).performClick()

    /** Encryption and key length of each connect request the partner received. */
    private fun requests() = AppHost.partnerLog().mapNotNull { Regex("^registrateV2.*encryption=(\\d).*<key (\\d+) chars>").find(it) }
        .map { it.groupValues[1] + "/" + it.groupValues[2] }

    @Test
    fun missingKeyIsAskedStoredForTheConnectionAndUsedToReconnect() {
        // Set before the session starts, so the partner holds this key. untilStarted = false is
        // needed because the session stalls at the key dialog until OK is tapped.
        System.setProperty("stub.key", key)
        val session = AppHost.startSession("123456789", untilStarted = false)
        keyDialog(session).run { field().setText(key); tap(R.id.buttonOk) }
        AppHost.waitStarted(session)

        assertTrue(ShadowToast.showedToast("Encryption key missing."))
        // Comparing a pair puts both fields in one assertion message.
        assertEquals(true to key, stored()!!.let { it.encryptionOn to it.encryptionKey })
        // The first request goes out with encryption 0 and no key. The reconnect goes out with
        // encryption 1 and the 556-character key.
        assertEquals(listOf("0/0", "1/556"), requests())
    }

    @Test
    fun insecureRequestDeclinedEndsTheSessionAndAcceptedReconnectsWithoutEncryption() {
        AppHost.boot()
        // The record is stored with encryption on and the key before any session exists, so the
        // very first request already carries 1/556.
        runBlocking { ZalteZaDatabase.getDatabase(AppHost.app).zalteZaDao().insert(ZalteZaModel("123456789", "", SystemId.Unknown, Date(), true, key, null)) }
        var session = AppHost.startSession("123456789", untilStarted = false)
        val ask = AppHost.dialog(session, "insecure_request_fragment", seen)
        // In this dialog the Ok button reads Accept and the Cancel button reads Decline.
        assertEquals(listOf("Accept", "Decline"), listOf(R.id.buttonOk, R.id.buttonCancel).map { ask.findViewById<Button>(it).text.toString() })
        ask.tap(R.id.buttonCancel)
        AppHost.waitFor("the session to end") { session.isFinishing }
        assertTrue(ShadowToast.showedToast("The remote side refused encryption."))

        // A second session with the same stored record sends the same request again, and this time
        // Accept lets it start.
        session = AppHost.startSession("123456789", untilStarted = false)
        AppHost.dialog(session, "insecure_request_fragment", seen).tap(R.id.buttonOk)
        AppHost.waitStarted(session)

        // Both sessions first send 1/556. Accept keeps the 556-character key in the request but
        // switches encryption to 0.
        assertEquals(listOf("1/556", "1/556", "0/556"), requests())
    }

    @Test
    fun keyDialogTakesOnly556CharacterBase64AndAnEmptyKeyDeletesTheStoredOne() {
        System.setProperty("stub.key", key)
        val session = AppHost.startSession("123456789", untilStarted = false)
        val first = keyDialog(session)
        // key.drop(1) is 555 characters long. The '!' version has the right length but contains a
        // character outside Base64. Both keep the dialog open and set the field error.
        for (bad in listOf(key.drop(1), "!" + key.drop(1))) {
            first.field().setText(bad)
            first.tap(R.id.buttonOk)
            assertEquals("Wrong key", first.field().error)
            assertTrue(first.isShowing)
        }
        // A well-formed key the partner does not hold: refused, and asked again with the key filled in.
        val other = key.reversed()
        // Reversing keeps every character inside the Base64 alphabet, and with no padding nothing
        // lands out of place, so the dialog lets this key through to the partner.
        first.field().setText(other)
        first.tap(R.id.buttonOk)
        val again = keyDialog(session)
        // idle runs the pending main-looper work before the field and the toast are read.
        AppHost.idle()
        assertEquals(other, again.field().text.toString())
        assertTrue(ShadowToast.showedToast("Wrong encryption key."))
        // An empty key deletes the stored one; the partner then asks for a key again, and Cancel ends the session.
        again.field().setText("")
        again.tap(R.id.buttonOk)
        keyDialog(session).tap(R.id.buttonCancel)
        AppHost.waitFor("the session to end") { session.isFinishing }

        // After the empty OK the record still exists, since stored() finds it, but with encryption
        // off and an empty key.
        assertEquals(false to "", stored()!!.let { it.encryptionOn to it.encryptionKey })
        // The third request, made after the empty key, goes out with no encryption and no key.
        assertEquals(listOf("0/0", "1/556", "0/0"), requests())
        // Exactly two calls carried 556 characters: the '!' entry and the reversed key.
        assertEquals(2, AppHost.partnerLog().count { it == "validateBase64(<556 chars>)" })
    }
}
