/*
 * Base activity that logs each lifecycle callback it overrides to both Crashlytics and logcat,
 * tagged with the subclass's screen name. It also routes the back key through an overridable hook.
 * Every override logs before calling super, except onResume, which logs after super returns.
 * Subclasses supply getScreenName and may override onBackKey.
 */
package app.addressbook

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics

abstract class LifecycleLoggingActivity : AppCompatActivity() {
    /**
     * Called from onCreate before super.onCreate runs, so it must not depend on views or fields
     * the subclass sets up in its own onCreate.
     */
    abstract fun getScreenName(): String

    private val TAG = "ActivityLifecycle"

    override fun onConfigurationChanged(newConfig: Configuration) {
        FirebaseCrashlytics.getInstance()
            .log("activity_lifecycle: onConfigurationChanged() ${getScreenName()}")
        Log.d(TAG, "activity_lifecycle: onConfigurationChanged() ${getScreenName()}")
        // Logging before super means the entry is recorded even if the framework's handling
        // throws.
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        FirebaseCrashlytics.getInstance()
            .log("activity_lifecycle: onCreate() ${getScreenName()}")
        Log.d(TAG, "activity_lifecycle: onCreate() ${getScreenName()}")
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        FirebaseCrashlytics.getInstance()
            .log("activity_lifecycle: onDestroy() ${getScreenName()}")
        Log.d(TAG, "activity_lifecycle: onDestroy() ${getScreenName()}")
        // The screen name is still read here, so getScreenName must keep working during teardown.
        super.onDestroy()
    }

    override fun onPause() {
        FirebaseCrashlytics.getInstance()
            .log("activity_lifecycle: onPause() ${getScreenName()}")
        Log.d(TAG, "activity_lifecycle: onPause() ${getScreenName()}")
        super.onPause()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        FirebaseCrashlytics.getInstance()
            .log("activity_lifecycle: onRestoreInstanceState() ${getScreenName()}")
        Log.d(TAG, "activity_lifecycle: onRestoreInstanceState() ${getScreenName()}")
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        FirebaseCrashlytics.getInstance()
            .log("activity_lifecycle: onResume() ${getScreenName()}")
        Log.d(TAG, "activity_lifecycle: onResume() ${getScreenName()}")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        FirebaseCrashlytics.getInstance()
            .log("activity_lifecycle: onSaveInstanceState() ${getScreenName()}")
        Log.d(TAG, "activity_lifecycle: onSaveInstanceState() ${getScreenName()}")
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        FirebaseCrashlytics.getInstance()
            .log("activity_lifecycle: onStop() ${getScreenName()}")
        Log.d(TAG, "activity_lifecycle: onStop() ${getScreenName()}")
        super.onStop()
    }

    /**
     * Called for the back key before the default handling; returning true consumes the key.
     */
    open fun onBackKey(): Boolean = false

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Because of the short-circuit, onBackKey is called only for the back key. When it returns
        // false, the key falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && onBackKey()) return true
        return super.onKeyDown(keyCode, event)
    }

}
