/*
 * Drives the Options tab of the main screen, and a running session's options dialog, to the
 * instructions, the third-party library pages and the licence agreement. The options helper boots
 * the app, opens the tab and scrolls to the last row so that lower entries exist as views before
 * they are tapped by label. The library test reads the same assets JSON the screen uses, so the
 * expected names and texts come from that file, not from strings copied into the test.
 */
package com.bradazo.remotedesktop.fragments

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bradazo.remotedesktop.AppHost
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.activity.MainActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 30-31: the instructions, the third-party libraries and the licence agreement. */
@RunWith(RobolectricTestRunner::class)
class InfoScreensTest {
    @After
    fun tearDown() = AppHost.shutdown()

    /** The main screen on its Options tab. */
    private fun options(): MainActivity {
        AppHost.boot()
        val main = AppHost.follow(AppHost.launcherIntent()) as MainActivity
        // The tab switch and the scroll each post layout work, so the looper is idled after each
        // one before views are searched.
        main.findViewById<View>(R.id.nav_options).performClick()
        AppHost.idle()
        // The lower rows come into view as a person scrolls down.
        main.findViewById<RecyclerView>(R.id.recyclerViewSettings).run { scrollToPosition(adapter!!.itemCount - 1) }
        AppHost.idle()
        return main
    }

    /**
     * All texts currently in the activity's window, used for matching by content.
     */
    private fun MainActivity.screen() = AppHost.texts(window.decorView)

    @Test
    fun helpAndTheSessionsOptionsShowTheInstructions() {
        val main = options()
        AppHost.tap(main.window.decorView, "Help")
        AppHost.idle()
        assertEquals("Instructions", main.supportActionBar!!.title)
        assertTrue(main.screen().contains("Tap to click"))

        // The session is started only after waitLinked returns, once the main-screen part of the
        // test is done.
        AppHost.waitLinked()
        val session = AppHost.startSession("123456789")
        session.findViewById<View>(R.id.options).performClick()
        val toolbar: Fragment = session.supportFragmentManager.findFragmentByTag("remote_control_toolbar")!!
        // The options dialog is a child of the session's toolbar fragment, so it is looked up
        // through that fragment's child manager, not the activity's.
        AppHost.waitFor("the options") { (toolbar.childFragmentManager.findFragmentByTag("options") as? DialogFragment)?.dialog?.isShowing == true }
        AppHost.tap((toolbar.childFragmentManager.findFragmentByTag("options") as DialogFragment).requireView(), "Instructions")
        AppHost.waitFor("the instructions") { session.supportFragmentManager.findFragmentByTag("instructions_fragment_tag")?.isVisible == true }
        val instructions = session.supportFragmentManager.findFragmentByTag("instructions_fragment_tag")!!.requireView()
        assertTrue(AppHost.texts(instructions).contains("Tap to click"))
        // Inside a session, the instructions carry their own toolbar with a back arrow.
        assertEquals(View.VISIBLE, instructions.findViewById<View>(R.id.toolbarWithBackArrow).visibility)
    }

    @Test
    fun librariesOpenTheirPagesAndTheAgreementShowsItsText() {
        val main = options()
        AppHost.tap(main.window.decorView, "Third-party libraries")
        AppHost.idle()
        val libs = JSONObject(main.assets.open("thirdParty/thirdParty.json").reader().readText())
        // The screen must show the first entry of listOfLibs from the JSON, plus Kotlin
        // Coroutines.
        assertTrue(main.screen().containsAll(listOf(libs.getJSONArray("listOfLibs").getString(0), "Kotlin Coroutines")))

        AppHost.tap(main.window.decorView, "Kotlin Coroutines")
        AppHost.idle()
        assertEquals("Kotlin Coroutines", main.supportActionBar!!.title)
        // A library's page uses its name as the title and shows the text stored for it under libs.
        assertTrue(main.screen().contains(libs.getJSONObject("libs").getString("Kotlin Coroutines")))

        // The first back press leaves the library page and the second leaves the library list,
        // returning to Options.
        main.onBackPressed()
        main.onBackPressed()
        AppHost.idle()
        AppHost.tap(main.window.decorView, "Licence agreement")
        AppHost.idle()
        val text = main.findViewById<TextView>(R.id.textViewLibDescription)
        assertEquals(main.getString(R.string.eula), text.text.toString())
        // The agreement text gets LinkMovementMethod, so links inside it respond to taps.
        assertTrue(text.movementMethod is LinkMovementMethod)
    }
}
