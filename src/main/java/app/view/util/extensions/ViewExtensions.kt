package app.view.util.extensions

import android.app.Activity
import androidx.viewpager2.widget.ViewPager2
import app.cursor2.CoroutineHelpers
import app.cursor2.CoroutineLauncher
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener

/**
 * Does nothing without an activity. The listener is dropped when the activity is destroyed.
 */
fun Activity?.addKeyboardVisibilityListener(listener: KeyboardVisibilityEventListener) {
    this?.let { KeyboardVisibilityEvent.setEventListener(it, listener) }
}

fun Activity?.isKeyboardVisible(): Boolean = CoroutineHelpers.isKeyboardVisible(this)

fun lockView(view: CoroutineLauncher) {
    view.inputLock = true
}

fun unlockView(view: CoroutineLauncher) {
    view.inputLock = false
}

/**
 * Stops swiping between pages; fake drags still move the pager.
 */
fun ViewPager2.lock() {
    isUserInputEnabled = false
}

fun ViewPager2.unlock() {
    isUserInputEnabled = true
}
