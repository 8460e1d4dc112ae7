/*
 * Zeroes the stored translateX when the X spring ends, whether or not it came to rest, so the next
 * pan step is taken from zero rather than the old spring position.
 */
package app.cursor;

import androidx.dynamicanimation.animation.DynamicAnimation;

public final class ResetTranslateXEndListener implements DynamicAnimation.OnAnimationEndListener {
    public final ZoomableImageView zoomView;

    @Override
    public final void onAnimationEnd(
            DynamicAnimation spring,
            boolean atRest,
            float position,
            float value) {
        zoomView.translateX = 0.0F;
    }

    public ResetTranslateXEndListener(ZoomableImageView zoomView) {
        this.zoomView = zoomView;
    }
}
