/*
 * Runs when the animation it listens to ends, and then puts the bottom toolbar back in its default
 * arrangement. It moves the "more" layout back to y 0 and animates the toolbar to the presenter's
 * toolbarHeight. It then slides the default layout to y 0 and hooks further listeners onto that
 * slide.
 */
package app.bottomtoolbar.remotecontrol

import android.animation.Animator
import app.ui.binding.RemoteControlBinding

class LayoutResetListener(
        private val binding: RemoteControlBinding,
        private val presenter: RemoteControlPresenter) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        binding.moreLayout.y = 0f
        presenter.animateHeight(
                binding.bottomToolbar,
                binding.bottomToolbar.height,
                presenter.toolbarHeight
        )
        presenter.animateY(binding.defaultLayout,
                binding.defaultLayout.y,
                0f
        ).apply {
            // The more layout is shown once the slide ends, if the presenter is not collapsed by
            // then, and the bottom-anchor listener runs on each frame.
            addListener(MoreLayoutShowListener(presenter, binding))
            addUpdateListener(
                    ViewBottomAnchorAnimatorListener(
                            binding,
                            presenter
                    )
            )
        }
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
    }
}
