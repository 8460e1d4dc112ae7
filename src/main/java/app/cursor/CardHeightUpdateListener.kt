package app.cursor

import android.animation.ValueAnimator
import com.bradazo.remotedesktop.customViews.ExpandableMaterialCardView

class CardHeightUpdateListener(private val card: ExpandableMaterialCardView): ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must produce Ints; the layout request lets the card take each height.
        card.layoutParams.height = animation.animatedValue as Int
        card.requestLayout()
    }
}
