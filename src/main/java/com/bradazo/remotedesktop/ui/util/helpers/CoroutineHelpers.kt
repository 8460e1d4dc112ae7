/*
 * Holds two stateless Activity helpers: a screen-size check that masks the configuration's
 * screenLayout size bits and compares them with the large size class, and a pass-through that
 * hands a permission result and any number of receivers to EasyPermissions. They share no state,
 * so they can be called in any order.
 */
package com.bradazo.remotedesktop.ui.util.helpers

import android.app.Activity
import android.content.res.Configuration
import pub.devrel.easypermissions.EasyPermissions

object CoroutineHelpers {
    /**
     * True for large and extra-large screens; false without an activity.
     */
    fun isTablet(activity: Activity?): Boolean =
        activity != null && (activity.resources.configuration.screenLayout and
            Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

    /**
     * Hands the result to EasyPermissions, which calls back each receiver that implements its
     * PermissionCallbacks or carries AfterPermissionGranted methods.
     */
    fun handlePermissionResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
        vararg receivers: Any,
    ) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, *receivers)
    }
}
