/*
 * Sets the card's expansionState to COLLAPSED when a collapse animation starts; the other
 * callbacks are empty.
 */
package app.cursor

import android.animation.Animator
import com.bradazo.remotedesktop.customViews.ExpandableMaterialCardView

class CardCollapseStartListener(private val card: ExpandableMaterialCardView): Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        // Set at start, so the card already reports COLLAPSED while the animation still runs.
        card.expansionState = ExpandableMaterialCardView.ExpansionState.COLLAPSED
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
