/*
 * Launches MainActivity from the splash screen and finishes the splash activity, so Back does not
 * return to it.
 */
package app.addressbook

import android.content.Intent
import android.util.Log
import com.bradazo.remotedesktop.activity.MainActivity
import com.bradazo.remotedesktop.activity.SplashScreenActivity

class OpenMainActivityAction(val activity: SplashScreenActivity) : () -> Unit {
    override fun invoke() {
        Log.d("CoreService", "normal start")
        activity.startActivity(Intent(activity, MainActivity::class.java))
        activity.finish()
    }

}
