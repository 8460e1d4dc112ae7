package app.bottomtoolbar.remotecontrol

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup

class LayoutHeightAnimatorListener(
    view: View?,
    layoutParams: ViewGroup.LayoutParams?
) : ValueAnimator.AnimatorUpdateListener {

    private val view: View? = view
    private val layoutParams: ViewGroup.LayoutParams? = layoutParams

    override fun onAnimationUpdate(animation: ValueAnimator) {
        view?.let {
            // The animator must produce Int values, for example from ofInt. Reassigning
            // layoutParams makes the view lay out again with the new height.
            layoutParams?.height = animation.animatedValue as Int
            view.layoutParams = layoutParams
        }
    }
}
