/*
 * Drives the Options tab of the main screen. options() opens a new MainActivity on that tab and
 * returns its settings list, and row() finds a row by one of its texts. rename() goes through the
 * display-name dialog hosted in the SettingsFragment's child fragment manager. The checks cover
 * what the rows show, the preferences written, and the changeDeviceName calls the partner logs.
 */
package app.settings

import android.os.Build
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.core.CoreServiceSingleton
import com.bradazo.remotedesktop.AppHost
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.activity.MainActivity
import com.bradazo.remotedesktop.fragments.settingsFragment.SettingsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 27-28 on the Options tab: the display name and the sound defaults. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @After
    fun tearDown() = AppHost.shutdown()

    private fun prefs() = CoreServiceSingleton.instance.preferences

    /** The main screen's Options tab; returns its list. */
    private fun options(): RecyclerView {
        // Boots only when no service is running, so a second call reuses the first boot and its
        // preferences.
        if (AppHost.service == null) AppHost.boot()
        val main = AppHost.follow(AppHost.launcherIntent()) as MainActivity
        main.findViewById<View>(R.id.nav_options).performClick()
        AppHost.idle()
        return main.findViewById(R.id.recyclerViewSettings)
    }

    /** The row of [list] titled [title]. */
    private fun row(list: RecyclerView, title: String) =
        (0 until list.childCount).map { list.getChildAt(it) }.first { title in AppHost.texts(it) }

    /**
     * Reads the summary line of the display-name row, which shows the name in use.
     */
    private fun summary(list: RecyclerView) = row(list, "Display name").findViewById<TextView>(R.id.textViewSettingsSummary).text.toString()

    /** The display-name row tapped, [name] typed and OK tapped. */
    private fun rename(list: RecyclerView, name: String) {
        row(list, "Display name").performClick()
        // The dialog belongs to the SettingsFragment that holds the list, and that fragment is
        // found from the list view itself.
        val settings = FragmentManager.findFragment<SettingsFragment>(list).childFragmentManager
        // Waits until the dialog actually shows, because adding it is finished by main-looper
        // work.
        AppHost.waitFor("the name dialog") { (settings.findFragmentByTag("edit_display_name") as? DialogFragment)?.dialog?.isShowing == true }
        val dialog = (settings.findFragmentByTag("edit_display_name") as DialogFragment).requireDialog()
        dialog.findViewById<EditText>(R.id.textInput).setText(name)
        dialog.findViewById<View>(R.id.buttonOk).performClick()
        AppHost.idle()
    }

    @Test
    fun displayNameIsShownEditedSentToTheCoreAndFallsBackToTheModel() {
        val list = options()
        // With no name saved, the device model is shown.
        assertEquals(Build.MODEL, summary(list))

        rename(list, "Office tablet")
        assertEquals("Office tablet", summary(list))
        assertEquals("Office tablet", prefs().getString("display_name", null))
        assertTrue(AppHost.partnerLog().contains("changeDeviceName(Office tablet)"))

        // An empty name falls back to the model, both in the row and in what is sent to the
        // partner.
        rename(list, "")
        assertEquals(Build.MODEL, summary(list))
        assertTrue(AppHost.partnerLog().last().startsWith("changeDeviceName(${Build.MODEL})"))
    }

    @Test
    fun soundSwitchesShowAndSaveTheirDefaults() {
        var list = options()
        val speaker = { row(list, "Mute speaker in remote control").findViewById<CompoundButton>(R.id.switchSettings) }
        val mic = { row(list, "Mute microphone when joining").findViewById<CompoundButton>(R.id.switchSettings) }
        assertEquals(listOf(false, true), listOf(speaker().isChecked, mic().isChecked))

        // Tapping the row, not the switch itself, flips the setting.
        row(list, "Mute speaker in remote control").performClick()
        row(list, "Mute microphone when joining").performClick()
        // Each default passed to getBoolean is the opposite of the expected value, so a key that
        // was never written fails the check.
        assertEquals(listOf(true, false), listOf(prefs().getBoolean("mute_speaker", false), prefs().getBoolean("mute_mic", true)))

        AppHost.waitLinked()
        // A new main screen shows the saved values, so they come from preferences and not from the
        // old views.
        list = options()
        assertEquals(listOf(true, false), listOf(speaker().isChecked, mic().isChecked))
    }
}
