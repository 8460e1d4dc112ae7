/*
 * Exercises a running session's picture and input paths against the partner's log. Frames show on
 * the pager and move under pinch, drag and fling. Finger drags, taps and double taps move the
 * cursor and send mouse events at the position remote() computes. Typed text and Enter arrive as
 * key events, and quick keys are refused until control is requested. touch() sends events straight
 * to the touch interceptor and keeps the gesture's down time in clock, so events must go in
 * gesture order.
 */
package com.bradazo.remotedesktop.activity

import android.content.ComponentName
import android.content.Intent
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ListView
import app.core.CoreServiceSingleton
import com.bradazo.remotedesktop.AppHost
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.customViews.cursorImage.CursorImage
import com.bradazo.remotedesktop.customViews.customEditText.CustomEditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Jobs 6-9 of a remote-control session on a 1080x2400 phone: the remote screen, the mouse, the keyboard and the
 * quick keys, from the session screen's views to the stand-in and back.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteSessionControlTest {
    private val phone = "w411dp-h914dp-xxhdpi"

    /**
     * The qualifiers must be applied before any activity is created, so the session screen is laid
     * out at the phone's size.
     */
    @Before
    fun setUp() = RuntimeEnvironment.setQualifiers(phone)

    @After
    fun tearDown() {
        // These properties tune the partner for one test and would otherwise carry into later
        // tests in the same JVM.
        listOf("stub.screen", "stub.key", "stub.securedesktop").forEach { System.clearProperty(it) }
        AppHost.shutdown()
    }

    /**
     * Down time of the current gesture: each ACTION_DOWN sets it, and the later events reuse it so
     * they belong to the same gesture.
     */
    private var clock = 0L

    /** One touch on the session screen's touch layer; more than one point is a multi-finger event. */
    private fun touch(session: BroadcastImageActivity, action: Int, vararg xy: Float, at: Long = SystemClock.uptimeMillis()) {
        if (action == MotionEvent.ACTION_DOWN) clock = at
        // xy holds x, y pairs, so four values make two pointers with ids 0 and 1.
        val n = xy.size / 2
        val props = Array(n) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1]; pressure = 1f; size = 1f } }
        val event = MotionEvent.obtain(clock, at, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        // Dispatching to the interceptor itself skips the window's hit testing, so coordinates are
        // in that view's own space.
        session.findViewById<View>(R.id.touchInterceptor).dispatchTouchEvent(event)
        event.recycle()
    }

    private fun mouseLines() = AppHost.partnerLog().filter { it.startsWith("mouseEvent(") }
    private fun keyLines() = AppHost.partnerLog().filter { it.startsWith("keyboardEvent(") || it == "ctrlAltDelete()" }

    private fun values(m: Matrix) = FloatArray(9).also { m.getValues(it) }

    /** Where the cursor's hotspot lies on the remote screen: the picture's matrix undone. */
    private fun remote(session: BroadcastImageActivity): String {
        val cursor = session.findViewById<CursorImage>(R.id.cursor)
        val pivot = CursorImage::class.java.getDeclaredField("pivotX").apply { isAccessible = true }
        val m = values(session.touchCallback!!.draggableMatrix)
        // Undoes the picture's matrix. With the cursor at 500, a pivot of 10, a translation of 40
        // and a scale of 0.5, the remote x is (500 + 10 - 40) / 0.5 = 940.
        val x = (cursor.x + pivot.getFloat(cursor) - m[Matrix.MTRANS_X]) / m[Matrix.MSCALE_X]
        val y = (cursor.y + CursorImage::class.java.getDeclaredField("pivotY").apply { isAccessible = true }.getFloat(cursor) -
            m[Matrix.MTRANS_Y]) / m[Matrix.MSCALE_X]
        return "${x.toInt()}, ${y.toInt()}, 0"
    }

    @Test
    fun framesOfTheConfiguredSizeShowOnTheirPageAndZoomAndPanMoveThem() {
        // Set before the session starts, so the frames checked below arrive at 800 by 450.
        System.setProperty("stub.screen", "800x450")
        val session = AppHost.startSession("123456789")
        val pages = session.touchCallback!!
        AppHost.waitFor("the frame on page 0") { pages.adapter.imageArray[0].drawable is BitmapDrawable }
        val frame = (pages.adapter.imageArray[0].drawable as BitmapDrawable).bitmap
        assertEquals(listOf(800, 450), listOf(frame.width, frame.height))
        assertEquals(listOf(1, 0), listOf(pages.adapter.itemCount, pages.viewPager.currentItem))

        val fitted = values(pages.draggableMatrix)
        touch(session, MotionEvent.ACTION_DOWN, 400f, 1000f)
        // The second finger goes down with pointer index 1 encoded in the action. The fingers
        // start 200 px apart and spread to 400 px, which is why the scale must exactly double.
        touch(session, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400f, 1000f, 600f, 1000f)
        touch(session, MotionEvent.ACTION_MOVE, 300f, 1000f, 700f, 1000f)
        touch(session, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300f, 1000f, 700f, 1000f)
        touch(session, MotionEvent.ACTION_UP, 300f, 1000f)
        // 300 ms of looper time lets the gesture settle before the matrix is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val zoomed = values(pages.draggableMatrix)
        assertEquals(2 * fitted[Matrix.MSCALE_X], zoomed[Matrix.MSCALE_X], 0.01f)

        touch(session, MotionEvent.ACTION_DOWN, 500f, 1000f)
        // A one-finger drag of 100 px to the right must move the translation by the same 100 px.
        touch(session, MotionEvent.ACTION_MOVE, 600f, 1000f)
        touch(session, MotionEvent.ACTION_UP, 600f, 1000f)
        assertEquals(zoomed[Matrix.MTRANS_X] + 100f, values(pages.draggableMatrix)[Matrix.MTRANS_X], 0.01f)

        // A flick slides the picture on by the fling's own distance, at the zoom's scale.
        var flung = 0f
        // Records where the horizontal spring comes to rest, which is the fling's distance.
        pages.gestureListener.xSpring.addEndListener { _, _, value, _ -> flung = value }
        val t = SystemClock.uptimeMillis()
        touch(session, MotionEvent.ACTION_DOWN, 500f, 1000f, at = t)
        // Six moves of 10 px every 16 ms, then the up 16 ms later: 60 px in 112 ms, fast enough to
        // fling.
        for (i in 1..6) touch(session, MotionEvent.ACTION_MOVE, 500f + 10 * i, 1000f, at = t + 16L * i)
        touch(session, MotionEvent.ACTION_UP, 560f, 1000f, at = t + 112)
        val released = values(pages.draggableMatrix)[Matrix.MTRANS_X]
        // Three seconds of looper time let the spring finish before the end position is compared,
        // within 1 px.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertTrue(flung > 0f)
        assertEquals(released + flung / 2, values(pages.draggableMatrix)[Matrix.MTRANS_X], 1f)
    }

    @Test
    fun dragTapAndDoubleTapReachThePartnerAtTheMappedPosition() {
        val session = AppHost.startSession("123456789")
        val cursor = session.findViewById<CursorImage>(R.id.cursor)
        assertEquals(View.VISIBLE, cursor.visibility)
        val toolbar = session.findViewById<View>(R.id.rootLayout)
        val row = toolbar.height
        AppHost.touch(session.findViewById(R.id.hide))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // Hide halves the toolbar's height; only then does a finger drive the cursor.
        assertEquals(row / 2, toolbar.height)
        val start = cursor.x

        touch(session, MotionEvent.ACTION_DOWN, 500f, 1200f)
        touch(session, MotionEvent.ACTION_MOVE, 560f, 1230f)
        touch(session, MotionEvent.ACTION_UP, 560f, 1230f)
        // A drag of 60 px by 30 px moves the cursor exactly 60 px in x, one for one with the
        // finger.
        assertEquals(start + 60f, cursor.x, 0.01f)
        val at = remote(session)
        assertEquals("mouseEvent(0, 5, $at)", mouseLines().last())

        val moved = mouseLines().size
        touch(session, MotionEvent.ACTION_DOWN, 560f, 1230f)
        // A down and an up 50 ms apart on one spot, then 400 ms of looper time, must produce
        // exactly the two lines of a tap at the cursor's position.
        touch(session, MotionEvent.ACTION_UP, 560f, 1230f, at = clock + 50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(listOf("mouseEvent(1, 2, $at)", "mouseEvent(1, 1, $at)"), mouseLines().drop(moved))

        val t = SystemClock.uptimeMillis()
        touch(session, MotionEvent.ACTION_DOWN, 560f, 1230f, at = t)
        // Two such taps 100 ms apart must still give two separate pairs, the same lines as a
        // single tap each.
        touch(session, MotionEvent.ACTION_UP, 560f, 1230f, at = t + 50)
        touch(session, MotionEvent.ACTION_DOWN, 560f, 1230f, at = t + 150)
        touch(session, MotionEvent.ACTION_UP, 560f, 1230f, at = t + 200)
        assertEquals(List(2) { listOf("mouseEvent(1, 2, $at)", "mouseEvent(1, 1, $at)") }.flatten(), mouseLines().drop(moved + 2))

        AppHost.touch(session.findViewById(R.id.showButton))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        // Show brings the toolbar back to its full height after 1 s of looper time.
        assertEquals(row, toolbar.height)
    }

    @Test
    fun typedTextAndKeysReachThePartnerAsKeyCodes() {
        val session = AppHost.startSession("123456789")
        session.findViewById<View>(R.id.keyboard).performClick()
        val field = session.findViewById<CustomEditText>(R.id.keyboardInterceptor)
        // The keyboard button must give the hidden field focus before text can arrive through its
        // input connection.
        assertTrue(field.hasFocus())
        val input = field.onCreateInputConnection(EditorInfo())
        input.commitText("Hi", 1)
        input.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        input.sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        // The whole list is compared, so both the order and the count of the eight lines for the
        // two letters and Enter are fixed.
        assertEquals(listOf("keyboardEvent(59, 0)", "keyboardEvent(36, 0)", "keyboardEvent(36, 1)", "keyboardEvent(59, 1)",
            "keyboardEvent(37, 0)", "keyboardEvent(37, 1)", "keyboardEvent(66, 0)", "keyboardEvent(66, 1)"), keyLines())
    }

    @Test
    fun viewOnlySessionRequestsControlThenSendsQuickKeys() {
        val key = "QUJDREVGR0g="
        System.setProperty("stub.key", key)
        // Both properties must be set before boot() so the partner starts with them.
        System.setProperty("stub.securedesktop", "1")
        AppHost.boot()
        // A view intent carrying the session id and the key goes to the splash screen, and
        // following it must land on the session screen.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("rdesk://s123456789&&k$key&"))
            .setComponent(ComponentName(AppHost.app, SplashScreenActivity::class.java))
        val session = AppHost.follow(link) as BroadcastImageActivity
        AppHost.waitStarted(session)
        fun pick(item: String) {
            AppHost.touchInMoreRow(session, R.id.quick)
            val content = shadowOf(AppHost.app).latestPopupWindow.contentView
            // The popup's content is either the list itself or a group whose first child is the
            // list.
            val list = content as? ListView ?: (content as ViewGroup).getChildAt(0) as ListView
            val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == item }
            list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
            AppHost.idle()
        }

        pick("Alt + F4")
        // Before control is on, a quick key only shows a toast.
        assertEquals("Turn on control first", ShadowToast.getTextOfLatestToast())
        session.findViewById<View>(R.id.control).performClick()
        // The click is confirmed through the bridge's flag, and then the cursor must show.
        AppHost.waitFor("control") { CoreServiceSingleton.instance.clientControlBridge.remoteControlEnabled }
        AppHost.idle()
        assertEquals(View.VISIBLE, session.findViewById<View>(R.id.cursor).visibility)
        pick("Alt + F4")
        pick("Ctrl + Alt + Del")
        assertTrue(AppHost.partnerLog().contains("requestControl()"))
        // Only these lines appear, so the refused Alt + F4 sent no key; the two items follow in
        // the order they were picked.
        assertEquals(listOf("keyboardEvent(57, 0)", "keyboardEvent(134, 0)", "keyboardEvent(57, 1)", "keyboardEvent(134, 1)",
            "ctrlAltDelete()"), keyLines())
    }
}
