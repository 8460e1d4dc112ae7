/*
 * Waits 200 ms, then shows the soft keyboard for editText only if it is not already visible.
 */
package app.dialog

import app.core.CoreServiceSingleton as Singleton
import app.cursor2.CoroutineHelpers
import kotlinx.coroutines.delay

internal suspend fun ShowKeyboardFragment.keyboardDelay() {
    delay(200)
    if (!CoroutineHelpers.isKeyboardVisible(activity)) {
        Singleton.instance.showSoftKeyboard(editText)
    }
}
