package app.ui.expandable.listener;

import androidx.dynamicanimation.animation.DynamicAnimation;

public final class UpdateYForwarder implements DynamicAnimation.OnAnimationUpdateListener {
    public final ZoomableViewPagerWrapper owner;

    @Override
    public final void onAnimationUpdate(
            DynamicAnimation spring,
            float position,
            float value) {
        ZoomableViewPagerWrapper owner = this.owner;

        // Looks up currentImage() on every update, so the Y updates reach whichever image is
        // current at that moment.
        owner.currentImage().getUpdateListenerY().onAnimationUpdate(spring,
                position,
                value);
    }

    public UpdateYForwarder(ZoomableViewPagerWrapper owner) {
        this.owner = owner;
    }
}
