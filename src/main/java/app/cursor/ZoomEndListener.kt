/*
 * Ends a zoom: unless the flag shows a cancel, it applies the start offset to draggableMatrix for
 * good and displays it; either way it clears the view's animator.
 */
package app.cursor

import android.animation.Animator
import android.util.Log
import kotlin.jvm.internal.Ref

class ZoomEndListener(
    private val cancelled: Ref.BooleanRef,
    private val view: ZoomableImageView,
    private val startX: Float,
    private val startY: Float
): Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        Log.d("ZoomableImageAnimation","doOnEnd()")
        if(!cancelled.element) {
            view.draggableMatrix.postTranslate(
                startX,
                startY
            )
            view.imageMatrix = view.draggableMatrix
        }
        // Runs on both paths, so the view drops a cancelled animator too.
        view.animator = null
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationRepeat(animation: Animator) {

    }
}
