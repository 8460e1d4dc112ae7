package app.ui.expandable.listener

import android.animation.ValueAnimator
import android.util.Log

// Cancels the show animation once the wrapper is hidden; every update drags the pager by -10
class ShowAnimatorUpdater (
        private val wrapper: ZoomableViewPagerWrapper,
        private val animator: ValueAnimator
) : ValueAnimator.AnimatorUpdateListener {
    /**
     * Cancelling does not skip this frame: the -10 drag still applies to the update that found the
     * wrapper hidden.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        if (wrapper.hidden) {
            animator.cancel()
        }
        Log.d("ViewPagerAnimation", "showYourself() ${animation.animatedValue as Float}")
        wrapper.viewPager.fakeDragBy(-10f)
    }
}
