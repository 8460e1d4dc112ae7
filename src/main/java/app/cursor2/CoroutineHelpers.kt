package app.cursor2

import android.app.Activity
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent

object CoroutineHelpers {
    /**
     * False when there is no activity.
     */
    fun isKeyboardVisible(activity: Activity?): Boolean =
        activity != null && KeyboardVisibilityEvent.isKeyboardVisible(activity)

    /**
     * True while the activity is neither finishing nor destroyed.
     */
    fun isActivityAlive(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed
}
