/*
 * Passes each X spring frame, arguments unchanged, to the X update listener of the owner's current
 * image; currentImage() is read per frame, so later frames follow a change of current image.
 */
package app.ui.expandable.listener;

import androidx.dynamicanimation.animation.DynamicAnimation;

public final class UpdateXForwarder implements DynamicAnimation.OnAnimationUpdateListener {
    public final ZoomableViewPagerWrapper owner;

    @Override
    public final void onAnimationUpdate(
            DynamicAnimation spring,
            float value,
            float velocity) {
        owner.currentImage().getUpdateListenerX().onAnimationUpdate(spring,
                value,
                velocity);
    }

    public UpdateXForwarder(ZoomableViewPagerWrapper owner) {
        this.owner = owner;
    }
}
