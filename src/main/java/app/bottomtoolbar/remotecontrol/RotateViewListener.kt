package app.bottomtoolbar.remotecontrol

import android.animation.ValueAnimator
import android.view.View

class RotateViewListener(
    view: View
) : ValueAnimator.AnimatorUpdateListener {

    private val view: View = view

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must produce Float values, for example from ofFloat.
        view.rotation = animation.animatedValue as Float
    }
}
