/*
 * Robolectric tests of the prompts that can appear before a session runs: the unattended-access
 * chooser, the password, the PIN and the two-factor code. Each test sets stub.* properties, starts
 * a session without waiting for it to run, and answers each prompt by its tag through answer. It
 * then compares the partner's log, filtered by call-name prefixes. Passwords and codes appear in
 * that log only as lengths.
 */
package app.dialog

import android.view.View
import android.widget.Button
import android.widget.EditText
import com.bradazo.remotedesktop.AppHost
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.activity.BroadcastImageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The partner's prompts on the way into a session: unattended access, PIN, password and two-factor code. */
@RunWith(RobolectricTestRunner::class)
class PartnerPromptTest {
    /**
     * Passed to AppHost.dialog by every answer within one test. JUnit creates a new instance for
     * each test, so the set starts empty every time.
     */
    private val seen = mutableSetOf<Any>()

    @After
    fun tearDown() {
        listOf("stub.password", "stub.users", "stub.pin", "stub.twofactor").forEach(System::clearProperty)
        AppHost.shutdown()
    }

    /** Types [value] key by key into the prompt [tag] when it shows and taps OK, or Cancel when not [ok]. */
    private fun answer(session: BroadcastImageActivity, tag: String, value: String, ok: Boolean = true) =
        AppHost.dialog(session, tag, seen).run {
            // The field is emptied first, then the value is typed key by key, as a person would
            // enter it.
            AppHost.type(findViewById<EditText>(R.id.textInputUnattended).apply { setText("") }, value)
            findViewById<View>(if (ok) R.id.buttonOk else R.id.buttonCancel).performClick()
        }

    /**
     * Keeps the log lines that start with any of the given prefixes, in log order.
     */
    private fun calls(vararg names: String) = AppHost.partnerLog().filter { line -> names.any { line.startsWith(it) } }

    @Test
    fun unattendedAccessListsUsersAndConnectsByThePathChosen() {
        System.setProperty("stub.password", "ua-secret")
        System.setProperty("stub.users", "alice,bob")
        System.setProperty("stub.pin", "2468")
        // The id with spaces is accepted. untilStarted = false returns before the session runs, so
        // the prompts can still be answered.
        val session = AppHost.startSession("123 456 789", untilStarted = false)
        AppHost.waitFor("the users") { session.findViewById<View>(R.id.buttonUsePin)?.isShown == true }
        val chooser = session.findViewById<View>(R.id.textViewExplain).parent as View
        // The chooser shows the users comma-separated, then its two buttons.
        assertEquals(listOf("alice, bob", "Connect", "Join session"), AppHost.texts(chooser).map { it.trim() })

        // Connect asks for the unattended-access password; cancelling it leaves the choice open.
        session.findViewById<Button>(R.id.buttonConnect).performClick()
        answer(session, "new_unattended_password_fragment", "", ok = false)
        AppHost.idle()
        assertTrue(chooser.isShown)
        // Join session takes the partner's PIN instead.
        session.findViewById<Button>(R.id.buttonUsePin).performClick()
        answer(session, "request_pin_fragment", "2468")
        AppHost.waitStarted(session)

        // Only the PIN's length, 4, reaches the log, and no password prompt was confirmed before
        // it.
        assertEquals(listOf("onUnattendedAccessRequest()", "unattendedConnect(, <password 0 chars>, 1)",
            "unattendedConnect(, <password 0 chars>, 0)", "onRequestPin(<4 chars>)"),
            calls("onUnattended", "onStandard", "unattendedConnect", "customPassword", "onRequestPin"))
    }

    @Test
    fun passwordAndTwoFactorCodeAreCheckedByThePartner() {
        System.setProperty("stub.password", "ua-secret")
        System.setProperty("stub.twofactor", "K7Q2")
        val session = AppHost.startSession("123456789", untilStarted = false)
        AppHost.waitFor("the users") { session.findViewById<View>(R.id.buttonConnect)?.isShown == true }
        session.findViewById<Button>(R.id.buttonConnect).performClick()

        // The five-character guess is refused with a toast, and the password prompt is answered
        // again.
        answer(session, "new_unattended_password_fragment", "guess")
        answer(session, "new_unattended_password_fragment", "ua-secret")
        // An empty code is refused just like the wrong password, and the two-factor prompt is
        // answered again.
        answer(session, "request_2fa_fragment", "")
        answer(session, "request_2fa_fragment", "K7Q2")
        AppHost.waitStarted(session)

        assertTrue(ShadowToast.showedToast("Wrong password"))
        assertTrue(ShadowToast.showedToast("Wrong 2FA code"))
        // Both two-factor calls carry 0 as their second argument.
        assertEquals(listOf("customPasswordForUnattended(<5 chars>)", "customPasswordForUnattended(<9 chars>)",
            "onRequest2FA(<0 chars>, 0)", "onRequest2FA(<4 chars>, 0)"), calls("customPassword", "onRequest2FA"))
    }

    @Test
    fun pinDialogSubmitsOnOkAndCancelOrARefusedPinEndsTheSession() {
        System.setProperty("stub.pin", "2468")
        var session = AppHost.startSession("123456789", untilStarted = false)
        // The PIN prompt shows before any "Connected to" notice.
        val pin = AppHost.dialog(session, "request_pin_fragment")
        assertTrue(AppHost.texts(session.window.decorView).none { it.startsWith("Connected to") })
        assertEquals(listOf("Enter PIN", "The remote computer asks for a PIN.", "Cancel", "OK"), AppHost.texts(pin.window!!.decorView))
        // An empty PIN is sent, refused by the partner, and the session ends.
        answer(session, "request_pin_fragment", "")
        AppHost.waitFor("the session to end") { session.isFinishing }
        assertTrue(ShadowToast.showedToast("Wrong password or PIN"))

        session = AppHost.startSession("123456789", untilStarted = false)
        // Cancel ends the second session without sending any PIN.
        answer(session, "request_pin_fragment", "2468", ok = false)
        AppHost.waitFor("the session to end") { session.isFinishing }

        // The refused PIN ended the first session and Cancel the second; no PIN went to the partner after Cancel.
        assertEquals(listOf("onRequestPin(<0 chars>)", "stop()", "stop()"), calls("onRequestPin", "stop()"))
    }
}
