/*
 * Makes the "more" layout visible when an animation ends, unless the presenter is collapsed at
 * that moment; collapsed is read at end time, so a collapse during the animation keeps the layout
 * hidden.
 */
package app.bottomtoolbar.remotecontrol

import android.animation.Animator
import android.view.View
import app.ui.binding.RemoteControlBinding

class MoreLayoutShowListener(
        private val presenter: RemoteControlPresenter,
        private val binding: RemoteControlBinding) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        if(!presenter.collapsed) binding.moreLayout.visibility = View.VISIBLE
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
    }
}
