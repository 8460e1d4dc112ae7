package app.common.util

import android.app.Activity
import android.content.res.Configuration

object CoroutineHelpers {
    /**
     * True for large and extra-large screens. Throws NullPointerException without an activity.
     */
    @JvmStatic
    fun isLargeScreen(activity: Activity?): Boolean =
        (activity!!.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
            Configuration.SCREENLAYOUT_SIZE_LARGE
}
