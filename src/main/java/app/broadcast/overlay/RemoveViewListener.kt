/*
 * Removes a notice view from the host once its animation ends.
 */
package app.broadcast.overlay

import android.animation.Animator
import android.view.View

class RemoveViewListener(val queue: MessageQueue, val view: View): Animator.AnimatorListener {
    override fun onAnimationEnd(animator: Animator) {
        // A cancelled Animator also calls onAnimationEnd after onAnimationCancel, so the view is
        // removed in both cases.
        queue.parent.removeView(view)
    }

    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
    }
}
