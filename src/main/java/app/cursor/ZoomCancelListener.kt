/*
 * Logs a zoom's cancellation and raises the given flag for ZoomEndListener to read.
 */
package app.cursor

import android.animation.Animator
import android.util.Log
import kotlin.jvm.internal.Ref

class ZoomCancelListener(private val cancelled: Ref.BooleanRef): Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {

    }

    override fun onAnimationCancel(animation: Animator) {
        Log.d("ZoomableImageAnimation","doOnCancel()")
        // Cancel precedes onAnimationEnd on the same animator, so the flag is set in time.
        cancelled.element = true
    }

    override fun onAnimationRepeat(animation: Animator) {

    }
}
