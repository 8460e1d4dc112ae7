/*
 * Zeroes the stored translateY when the Y spring ends, whether or not it came to rest, so the next
 * pan step is taken from zero rather than the old spring position.
 */
package app.cursor;

import androidx.dynamicanimation.animation.DynamicAnimation;

public final class ResetTranslateYEndListener implements DynamicAnimation.OnAnimationEndListener {
    public final ZoomableImageView zoomView;

    @Override
    public final void onAnimationEnd(
            DynamicAnimation spring,
            boolean atRest,
            float position,
            float value) {
        zoomView.translateY = 0.0F;
    }

    public ResetTranslateYEndListener(ZoomableImageView zoomView) {
        this.zoomView = zoomView;
    }
}
