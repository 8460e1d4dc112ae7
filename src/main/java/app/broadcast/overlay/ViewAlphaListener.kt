/*
 * Applies each frame of a float ValueAnimator to a view's alpha.
 */
package app.broadcast.overlay

import android.animation.ValueAnimator
import android.view.View

class ViewAlphaListener(val view: View): ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The cast fails with ClassCastException if the animator produces non-float values, such
        // as from ofInt.
        val value = animation.animatedValue as Float
        view.alpha = value
    }
}
