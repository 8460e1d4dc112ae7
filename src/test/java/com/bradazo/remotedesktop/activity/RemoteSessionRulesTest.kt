/*
 * Checks the fixed rules of a remote-control session by driving the real activities and views
 * under Robolectric, through AppHost, against a partner whose replies each test sets with system
 * properties. The rules covered are ID-field grouping, which screen a launch lands on, cursor
 * coordinate mapping, key-code mapping, and how refusals and a missing key are reported. Each test
 * reads either the client bridge's last connection state or AppHost's partner call log. tearDown
 * clears every property a test may set and shuts AppHost down, so no partner setting or running
 * session carries into the next test.
 */
package com.bradazo.remotedesktop.activity

import android.graphics.Matrix
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import app.core.CoreServiceSingleton
import com.bradazo.remotedesktop.AppHost
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.configs.State
import com.bradazo.remotedesktop.customViews.cursorImage.CursorImage
import com.bradazo.remotedesktop.customViews.customEditText.CustomEditText
import com.bradazo.remotedesktop.util.KeyCodeAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The rules a remote-control session rests on: ID grouping, state routing, coordinate and key mapping, error routes. */
@RunWith(RobolectricTestRunner::class)
class RemoteSessionRulesTest {
    @After
    fun tearDown() {
        // Every property any test here sets is cleared, even if that test did not set it, so
        // partner replies cannot leak into the next test.
        listOf("stub.pin", "stub.control", "stub.key").forEach { System.clearProperty(it) }
        AppHost.shutdown()
    }

    /**
     * Latest connection state reported by the client control bridge, which the tests poll while
     * waiting.
     */
    private fun client() = CoreServiceSingleton.instance.clientControlBridge.lastConnectionState().value

    @Test
    fun idFieldGroupsAsTypedKeepsElevenCharactersAndConnectsOnlyNineDigits() {
        AppHost.boot()
        val main = AppHost.follow(AppHost.launcherIntent()) as MainActivity
        val field = main.findViewById<EditText>(R.id.editTextTabLayout)
        // The field's text is recorded after each keystroke: a space is added after the third and
        // sixth digits, and a tenth digit is refused, so the text stops at 11 characters.
        val seen = "1234567890".map { field.append(it.toString()); field.text.toString() }
        assertEquals(listOf("1", "12", "123", "123 4", "123 45", "123 456", "123 456 7", "123 456 78", "123 456 789",
            "123 456 789"), seen)
        // Each loop deletes the last character; after "7" is removed, "123 456" has no trailing
        // space, so the separator goes along with the digit it preceded.
        val erased = (1..3).map { field.text.delete(field.length() - 1, field.length()); field.text.toString() }
        assertEquals(listOf("123 456 78", "123 456 7", "123 456"), erased)
        field.setText("987654321")
        assertEquals("987 654 321", field.text.toString())

        // Eight digits are too few: Connect sets the field error and starts no activity.
        field.setText("98765432")
        main.findViewById<View>(R.id.buttonConnect).performClick()
        // The click's posted work needs the main looper to run before the error and the
        // started-activity queue are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals("Wrong ID", field.error.toString())
        assertNull(shadowOf(AppHost.app).nextStartedActivity)
    }

    @Test
    fun launchDuringTheSessionsPinPromptOnlyClosesTheSplash() {
        // The partner asks for a PIN, so the session stops at the PIN prompt instead of reaching
        // the started state.
        System.setProperty("stub.pin", "2468")
        val session = AppHost.startSession("123456789", untilStarted = false)
        AppHost.waitFor("the PIN prompt") { client() == State.ClientWaitPin }
        val trail = mutableListOf<String>()
        val splash = AppHost.follow(AppHost.launcherIntent(), trail)
        // The trail records every activity the launch passes through; only the splash appears, so
        // the open session is not launched a second time.
        assertEquals(listOf("SplashScreenActivity"), trail)
        assertTrue(splash.isFinishing && !session.isFinishing)
    }

    @Test
    fun cursorHotspotMapsThroughThePictureMatrixToRemotePixels() {
        AppHost.boot()
        AppHost.follow(AppHost.launcherIntent())
        val cursor = CursorImage(AppHost.app, null)
        // The hotspot goes through the inverse of the picture matrix: ((240-40)/0.5,
        // (400-300)/0.5) gives remote (400, 200).
        cursor.moveMouse(Matrix().apply { setScale(0.5f, 0.5f); postTranslate(40f, 300f) }, 240f, 400f, 0)
        // ((300+100)/2, (250+50)/2) gives (200, 150); moveMouse's last argument appears unchanged
        // at the end of the logged call.
        cursor.moveMouse(Matrix().apply { setScale(2f, 2f); postTranslate(-100f, -50f) }, 300f, 250f, 1)
        assertEquals(listOf("mouseEvent(0, 5, 400, 200, 0)", "mouseEvent(0, 5, 200, 150, 1)"),
            AppHost.partnerLog().filter { it.startsWith("mouseEvent(") })
    }

    @Test
    fun keysMapToCodesWithShiftAndOthersAreRefused() {
        val session = AppHost.startSession("123456789")
        val sent = mutableListOf<String>()
        val keys = KeyCodeAdapter { code, up -> sent += "$code${if (up) "^" else "v"}" }
        // The values are Android key codes, for example 29 for A and 59 for left Shift: "Z"
        // becomes Shift down, 54 down and up, then Shift up, and "#" is sent as Shift with 10.
        keys.typeText("aZ#.")
        // Ctrl+C sends left Ctrl (113) down before C (31) and releases them in reverse order,
        // across the separate down and up events.
        keys.handleKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C, 0, KeyEvent.META_CTRL_ON))
        keys.handleKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_C, 0, KeyEvent.META_CTRL_ON))
        // KEYCODE_AT is sent as Shift plus 9 with only down events, because only a down event is
        // passed in.
        keys.handleKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_AT))
        assertEquals(listOf("29v", "29^", "59v", "54v", "54^", "59^", "59v", "10v", "10^", "59^", "56v", "56^",
            "113v", "31v", "31^", "113^", "59v", "9v"), sent)
        // System keys such as Back and characters with no mapping throw different exceptions, so
        // callers can handle each one separately.
        assertThrows(KeyCodeAdapter.SystemKeyException::class.java) { keys.handleKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) }
        assertThrows(KeyCodeAdapter.UnsupportedKeyException::class.java) { keys.typeText("\n") }

        // Text that is not Latin, committed through the session's input connection, does not throw
        // to the caller; the user sees a toast instead.
        session.findViewById<CustomEditText>(R.id.keyboardInterceptor).onCreateInputConnection(EditorInfo()).commitText("ж", 1)
        assertEquals("Unsupported key. Please, use latin keyboard layout.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withControlRefusedKeysAreDroppedAndTheRefusalIsShown() {
        // The partner refuses remote control, so the session runs view-only.
        System.setProperty("stub.control", "0")
        val session = AppHost.startSession("123456789")
        // With control refused, the cursor overlay is hidden.
        assertEquals(View.GONE, session.findViewById<View>(R.id.cursor).visibility)
        session.findViewById<View>(R.id.keyboard).performClick()
        val input = session.findViewById<CustomEditText>(R.id.keyboardInterceptor).onCreateInputConnection(EditorInfo())
        input.commitText("a", 1)
        input.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        session.findViewById<View>(R.id.control).performClick()
        AppHost.waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "Unspecified: The partner refused remote control" }
        // No keyboard event reaches the partner, yet the session stays open and in the started
        // state.
        assertTrue(AppHost.partnerLog().none { it.startsWith("keyboardEvent(") })
        assertTrue(!session.isFinishing && client() == State.ClientStarted)
    }

    @Test
    fun missingKeyAsksForTheKeyAndKeepsTheSessionScreen() {
        // When the partner expects an encryption key, the session opens the key dialog.
        System.setProperty("stub.key", "QUJDREVGR0g=")
        val session = AppHost.startSession("123456789", untilStarted = false)
        AppHost.dialog(session, "encryption_key_fragment")
        // The session drops back to Connected and the partner receives stop(), but the session
        // screen stays open and shows the missing-key message.
        AppHost.waitFor("the stop") { client() == State.Connected && AppHost.partnerLog().contains("stop()") }
        assertEquals(AppHost.app.getString(R.string.error_missing_security_key), ShadowToast.getTextOfLatestToast())
        assertTrue(!session.isFinishing)
    }
}
