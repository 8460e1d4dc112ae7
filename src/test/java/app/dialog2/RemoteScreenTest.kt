/*
 * Checks the partner's monitor-choice and screen-configuration dialogs, with stub.monitors set
 * before each test and cleared after it. A dialog is opened by touching a button in the session's
 * more row, then looked up by tag in the child fragment manager of the remote_control_toolbar
 * fragment, waiting until its Dialog shows. Outcomes are read from three places: the monitorIndex
 * label, the bitmap sizes on the session's pages, and the partner log together with the core's
 * clientControlBridge. Switches and spinners are collected depth-first, so their indices follow
 * layout order.
 */
package app.dialog2

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.core.CoreServiceSingleton
import com.bradazo.remotedesktop.AppHost
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.activity.BroadcastImageActivity
import com.google.android.material.switchmaterial.SwitchMaterial
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The partner's monitors and screen configuration, with the stand-in partner showing two 640x360 monitors. */
@RunWith(RobolectricTestRunner::class)
class RemoteScreenTest {
    @Before
    fun partner() {
        System.setProperty("stub.monitors", "2")
    }

    @After
    fun tearDown() {
        System.clearProperty("stub.monitors")
        AppHost.shutdown()
    }

    @Test
    fun chooseAMonitorOfThePartner() {
        val session = AppHost.startSession("123456789")
        val dialog = openDialog(session, R.id.screen, "monitor_choose_dialog")
        // Each monitor row yields two texts, its number and its name, and the two mode rows come
        // last.
        assertEquals(listOf("1", "Monitor 1", "2", "Monitor 2", "Split mode", "Multimonitor mode"), AppHost.texts(dialog.requireView()))

        AppHost.tap(dialog.requireView(), "Monitor 2")
        AppHost.waitFor("monitor 2") { label(session) == "2" }
        // The last argument is the zero-based monitor index, so Monitor 2 sends 1, matching
        // activeMonitorIndex below.
        assertTrue(AppHost.partnerLog().any { it.startsWith("changeActiveMonitor(") && it.endsWith(", 1, 1)") })
        assertEquals(1, CoreServiceSingleton.instance.clientControlBridge.screenConfig!!.activeMonitorIndex)
        // Only the chosen monitor's 640x360 picture remains, on a single page.
        assertEquals(listOf(640 to 360), pages(session))
    }

    @Test
    fun splitModeJoinsTheMonitorsAndMultimonitorModePagesThem() {
        val session = AppHost.startSession("123456789")
        AppHost.tap(openDialog(session, R.id.screen, "monitor_choose_dialog").requireView(), "Split mode")
        // Split mode puts both 640x360 monitors side by side on one page, so the page is 640 + 640
        // = 1280 wide and 360 high. The label shows S and the index sent is -2.
        AppHost.waitFor("split mode") { label(session) == "S" && pages(session) == listOf(1280 to 360) }
        assertTrue(AppHost.partnerLog().last { it.startsWith("changeActiveMonitor(") }.endsWith(", 1, -2)"))

        AppHost.tap(openDialog(session, R.id.screen, "monitor_choose_dialog").requireView(), "Multimonitor mode")
        // Multimonitor mode gives each monitor its own 640x360 page. The label shows M and the
        // index sent is -1.
        AppHost.waitFor("multimonitor mode") { label(session) == "M" && pages(session) == listOf(640 to 360, 640 to 360) }
        assertTrue(AppHost.partnerLog().last { it.startsWith("changeActiveMonitor(") }.endsWith(", 1, -1)"))

        // While the partner has not answered a choice, the screen button refuses another.
        AppHost.tap(openDialog(session, R.id.screen, "monitor_choose_dialog").requireView(), "Monitor 1")
        // idle lets the Monitor 1 request go out before the screen button is touched again.
        AppHost.idle()
        AppHost.touchInMoreRow(session, R.id.screen)
        // No dialog fragment was added under the tag, so the button did nothing while the choice
        // was pending.
        assertEquals(null, toolbar(session).childFragmentManager.findFragmentByTag("monitor_choose_dialog"))

        // A partner with a configuration of the older kind offers its monitors only.
        AppHost.partnerEvents().onIsModernScreenConfig(false)
        // This answer completes the pending Monitor 1 choice, so the label turns to 1.
        AppHost.waitFor("the choice answered") { label(session) == "1" }
        val legacy = openDialog(session, R.id.screen, "monitor_choose_dialog")
        // Only the monitor rows remain. The split-mode and multimonitor rows are gone.
        assertEquals(listOf("1", "Monitor 1", "2", "Monitor 2"), AppHost.texts(legacy.requireView()))
    }

    @Test
    fun screenConfigShowsTheCurrentSettingsAndSendsAChange() {
        val session = AppHost.startSession("123456789")
        val options = openDialog(session, R.id.options, "options")
        AppHost.tap(options.requireView(), "Screen config")
        val config = dialogOf(session, "screen_config").requireView()
        // The initial switch states and spinner values mirror the current configuration, so Apply
        // starts disabled.
        assertEquals(listOf(true, false, false), switches(config).map { it.isChecked })
        assertEquals("Multicolor24Bit", spinners(config)[0].selectedItem)
        assertEquals("640x360 (Default)", spinners(config)[1].selectedItem)
        // The button is found by its string-resource text, so the lookup follows the app's own
        // wording.
        val apply = AppHost.find(config, AppHost.app.getString(R.string.screen_config_apply)) as Button
        assertFalse(apply.isEnabled)

        switches(config)[2].performClick()
        // Selects 320x180 by looking up its adapter position instead of assuming an index.
        spinners(config)[1].setSelection(spinners(config)[1].adapter.run { (0 until count).first { getItem(it) == "320x180" } })
        // The switch click needs no idle, but the spinner change is only seen after the main
        // looper runs.
        AppHost.idle()
        assertTrue(apply.isEnabled)
        apply.performClick()
        // The partner answers with a frame at the new size, which replaces the single page.
        AppHost.waitFor("the new frame") { pages(session) == listOf(320 to 180) }
        val sent = AppHost.partnerLog().last { it.startsWith("changeScreenConfig(") }
        // The sent JSON holds DisableDesktopWallpaper true and Size "320, 180". That is a
        // different format from the 320x180 that currentResolution keeps.
        assertTrue(sent, "\"DisableDesktopWallpaper\":true" in sent && "\"Size\":\"320, 180\"" in sent)
        assertEquals("320x180", CoreServiceSingleton.instance.clientControlBridge.currentResolution)
    }

    @Test
    fun applyIsOfferedOnlyForADifferentConfigAndTheSameOneIsNotSent() {
        val session = AppHost.startSession("123456789")
        AppHost.tap(openDialog(session, R.id.options, "options").requireView(), "Screen config")
        val config = dialogOf(session, "screen_config").requireView()
        val apply = AppHost.find(config, AppHost.app.getString(R.string.screen_config_apply)) as Button
        // Toggling the first switch and then back shows that Apply follows the difference from the
        // current config, not whether anything was touched.
        switches(config)[0].performClick()
        assertTrue(apply.isEnabled)
        switches(config)[0].performClick()
        assertFalse(apply.isEnabled)
        spinners(config)[0].setSelection(1)
        AppHost.idle()
        assertTrue(apply.isEnabled)
        spinners(config)[0].setSelection(0)
        AppHost.idle()
        assertFalse(apply.isEnabled)

        val bridge = CoreServiceSingleton.instance.clientControlBridge
        // Hands the bridge a separate copy of its own current config, parsed from its text, so
        // only equal content can explain why nothing is sent.
        bridge.changeScreenConfig(JSONObject(bridge.screenConfigJSON.toString()))
        assertEquals(emptyList<String>(), AppHost.partnerLog().filter { it.startsWith("changeScreenConfig(") })
    }

    /**
     * The !! makes a session without the toolbar fragment fail here.
     */
    private fun toolbar(session: BroadcastImageActivity): Fragment = session.supportFragmentManager.findFragmentByTag("remote_control_toolbar")!!

    private fun openDialog(session: BroadcastImageActivity, button: Int, tag: String): DialogFragment {
        AppHost.touchInMoreRow(session, button)
        return dialogOf(session, tag)
    }

    private fun dialogOf(session: BroadcastImageActivity, tag: String): DialogFragment {
        // Polls because the fragment is added and its dialog shown by later main-looper work.
        // Finding the fragment is not enough: its Dialog must be showing.
        AppHost.waitFor(tag) { (toolbar(session).childFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog?.isShowing == true }
        return toolbar(session).childFragmentManager.findFragmentByTag(tag) as DialogFragment
    }

    private fun label(session: BroadcastImageActivity) = session.findViewById<TextView>(R.id.monitorIndex).text.toString()

    /** The size of the picture on each page of the session screen. */
    private fun pages(session: BroadcastImageActivity) = session.touchCallback!!.adapter.let { adapter ->
        (0 until adapter.itemCount).map { (adapter.imageArray[it].drawable as? BitmapDrawable)?.bitmap?.let { b -> b.width to b.height } }
    }

    /**
     * Searches depth-first. A view of the wanted type is returned without looking inside it, and
     * any other view that is not a ViewGroup yields nothing.
     */
    private fun <T : View> all(root: View, type: Class<T>): List<T> = when {
        type.isInstance(root) -> listOf(type.cast(root)!!)
        root is android.view.ViewGroup -> (0 until root.childCount).flatMap { all(root.getChildAt(it), type) }
        else -> emptyList()
    }

    private fun switches(root: View) = all(root, SwitchMaterial::class.java)
    private fun spinners(root: View) = all(root, Spinner::class.java)
}
