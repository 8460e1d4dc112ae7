/*
 * Copies the constructor's animator value, which must be a Float, into the view's alpha on every
 * update.
 */
package app.cursor

import android.animation.ValueAnimator
import android.view.View

class ViewAlphaUpdateListener(
    private val view: View,
    private val animator: ValueAnimator
): ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        view.alpha = animator.animatedValue as Float
        view.requestLayout()
    }
}
