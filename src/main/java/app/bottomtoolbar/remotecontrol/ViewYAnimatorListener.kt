package app.bottomtoolbar.remotecontrol

import android.animation.ValueAnimator
import android.view.View

class ViewYAnimatorListener(
    view: View?
) : ValueAnimator.AnimatorUpdateListener {

    private val view: View? = view

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must produce Float values, for example from ofFloat; an Int value throws
        // ClassCastException. A null view is ignored.
        view?.y = animation.animatedValue as Float
    }
}
