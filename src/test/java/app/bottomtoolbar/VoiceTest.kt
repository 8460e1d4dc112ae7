/*
 * Robolectric tests that press the microphone and speaker controls of a meeting session and of a
 * remote-control session. They read back, from the partner's log, the last enabledInputNative and
 * enabledOutputNative calls. As the settings and toggles in these tests show, an argument of 1
 * means on and 0 means off. The stub.meeting property, set by one test, is cleared in tearDown so
 * it cannot reach the next test.
 */
package app.bottomtoolbar

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import app.core.CoreServiceSingleton
import com.bradazo.remotedesktop.AppHost
import com.bradazo.remotedesktop.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Microphone and speaker of both session toolbars, as they reach the stand-in. */
@RunWith(RobolectricTestRunner::class)
class VoiceTest {
    @After
    fun tearDown() {
        System.clearProperty("stub.meeting")
        AppHost.shutdown()
    }

    @Test
    fun meetingToolbarSwitchesMicAndSpeakerFromTheSettingsOnJoin() {
        System.setProperty("stub.meeting", "ab12cd34")
        AppHost.boot()
        // commit writes synchronously, so the settings are in place before the session reads them.
        // Here the mic is not muted and the speaker is muted.
        CoreServiceSingleton.instance.preferences.edit()
            .putBoolean(AppHost.app.getString(R.string.preferences_switch_mute_mic_key), false)
            .putBoolean(AppHost.app.getString(R.string.preferences_switch_mute_speaker_key), true).commit()
        // Recording is allowed before the session starts, so turning the mic on needs no prompt.
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val session = AppHost.startSession("ab12cd34", meeting = true)
        // Expects voice init(0), then the settings applied as input 1 and output 0.
        AppHost.waitFor("the settings' voice") { "voice init(0)" in AppHost.partnerLog() && voice() == listOf("enabledInputNative(1)", "enabledOutputNative(0)") }

        assertTrue(AppHost.find(session.window.decorView, "Mic") != null)
        // Each toggle flips its own state, which gives input 0 and output 1.
        AppHost.touch(session.findViewById(R.id.fabMic))
        AppHost.touch(session.findViewById(R.id.sound))
        AppHost.idle()
        assertEquals(listOf("enabledInputNative(0)", "enabledOutputNative(1)"), voice())
    }

    @Test
    fun remoteControlToolbarTurnsTheMicOnOnceRecordingIsAllowed() {
        val session = AppHost.startSession("123456789")
        // The settings' defaults: microphone muted, speaker on.
        AppHost.waitFor("the settings' voice") { voice() == listOf("enabledInputNative(0)", "enabledOutputNative(1)") }

        // Without the recording permission, tapping mute only asks for RECORD_AUDIO and leaves the
        // mic off.
        session.findViewById<View>(R.id.mute).performClick()
        AppHost.idle()
        val asked = shadowOf(session).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        assertEquals(listOf("enabledInputNative(0)", "enabledOutputNative(1)"), voice())
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The test delivers the permission result itself. The mic turns on only after the grant
        // arrives this way.
        session.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        AppHost.idle()
        assertEquals(listOf("enabledInputNative(1)", "enabledOutputNative(1)"), voice())

        // With the permission held, both taps take effect at once: the speaker goes off and the
        // mic goes off.
        session.findViewById<View>(R.id.sound).performClick()
        session.findViewById<View>(R.id.mute).performClick()
        AppHost.idle()
        assertEquals(listOf("enabledInputNative(0)", "enabledOutputNative(0)"), voice())
    }

    /** The last microphone and speaker states the stand-in was given. */
    private fun voice() = AppHost.partnerLog().let { log ->
        listOfNotNull(log.lastOrNull { it.startsWith("enabledInput") }, log.lastOrNull { it.startsWith("enabledOutput") })
    }
}
