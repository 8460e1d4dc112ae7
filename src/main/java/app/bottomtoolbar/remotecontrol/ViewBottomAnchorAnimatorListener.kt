package app.bottomtoolbar.remotecontrol

import android.animation.ValueAnimator
import app.ui.binding.RemoteControlBinding

class ViewBottomAnchorAnimatorListener(
    binding: RemoteControlBinding,
    presenter: RemoteControlPresenter
) : ValueAnimator.AnimatorUpdateListener {

    private val binding: RemoteControlBinding = binding
    private val presenter: RemoteControlPresenter = presenter

    override fun onAnimationUpdate(animation: ValueAnimator) {
        binding.rootView?.let {
            // Each frame reads the current root height and ignores the animated value. Example: a
            // 600 px root with a 120 px toolbar places defaultLayout at y = 480, pinned to the
            // bottom. A root no taller than the toolbar leaves it where it is.
            if (it.height > presenter.toolbarHeight)
                binding.defaultLayout?.y = (it.height - presenter.toolbarHeight).toFloat()
        }
    }
}
