/*
 * On each frame, shows the target image shifted by the animator's "x" and "y" values.
 */
package app.cursor

import android.animation.ValueAnimator

class MatrixTranslateListener(private val startX: Float, private val startY: Float, private val target: ZoomableImageView): ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        // Missing or non-Float values fall back to the start offsets.
        val x = try { animator.getAnimatedValue("x") as Float } catch(e: Exception) { startX }
        val y = try { animator.getAnimatedValue("y") as Float } catch(e: Exception) { startY }
        target.draggableMatrix.postTranslate(x,y)
        target.imageMatrix = target.draggableMatrix
        // Undoing the shift restores draggableMatrix, so offsets don't pile up across frames.
        target.draggableMatrix.postTranslate(-x,-y)
    }
}
