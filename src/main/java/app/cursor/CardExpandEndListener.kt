/*
 * When an expand animation ends, swaps the card's content for its expandedView; the other
 * callbacks are empty.
 */
package app.cursor

import android.animation.Animator
import com.bradazo.remotedesktop.customViews.ExpandableMaterialCardView

class CardExpandEndListener(private val card: ExpandableMaterialCardView): Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        // Removing everything first makes expandedView the sole child afterwards.
        card.removeAllViews()
        card.addView(card.expandedView)
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
