/*
 * When the animation ends, sets the broadcast fragment container's background to the window
 * background color. Start, repeat and cancel do nothing, though Android also calls onAnimationEnd
 * after a cancel.
 */
package app.addressbook

import android.animation.Animator
import androidx.constraintlayout.widget.ConstraintLayout
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.activity.BroadcastImageActivity

class BroadcastImageAnimatorListener(private val activity: BroadcastImageActivity) :
    Animator.AnimatorListener {
    override fun onAnimationEnd(animator: Animator) {
        activity.findViewById<ConstraintLayout>(R.id.fragmentContainerBroadcast)
            .setBackgroundResource(R.color.backgroundWindow)
    }

    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationRepeat(animator: Animator) {}

    override fun onAnimationStart(animator: Animator) {}
}
