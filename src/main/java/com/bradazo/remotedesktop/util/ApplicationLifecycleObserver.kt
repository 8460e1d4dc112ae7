/*
 * Records whether the observed lifecycle is stopped and runs the supplied callback on every start;
 * only onStop and onStart change isStopped.
 */
package com.bradazo.remotedesktop.util

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class ApplicationLifecycleObserver(
    val doOnStart: () -> Unit
) : DefaultLifecycleObserver {
    var isStopped = false
        private set

    override fun onStop(owner: LifecycleOwner) {
        isStopped = true
        Log.d("ProcessLifecycle", "onStop()")
    }

    override fun onStart(owner: LifecycleOwner) {
        // Cleared before doOnStart runs, so the callback already sees the started state.
        isStopped = false
        doOnStart()
        Log.d("ProcessLifecycle", "onStart()")
    }
}
