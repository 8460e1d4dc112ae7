/*
 * Passes each X spring end event, arguments unchanged, to the X end listener of the owner's
 * current image; currentImage() is read per event, so a change of current image redirects later
 * events.
 */
package app.ui.expandable.listener;

import androidx.dynamicanimation.animation.DynamicAnimation;

public final class EndXForwarder implements DynamicAnimation.OnAnimationEndListener {
    public final ZoomableViewPagerWrapper owner;

    @Override
    public final void onAnimationEnd(
            DynamicAnimation spring,
            boolean canceled,
            float value,
            float velocity) {
        owner.currentImage().getEndListenerX().onAnimationEnd(spring,
                canceled,
                value,
                velocity);
    }

    public EndXForwarder(ZoomableViewPagerWrapper owner) {
        this.owner = owner;
    }
}
