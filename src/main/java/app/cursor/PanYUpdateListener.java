package app.cursor;

import androidx.dynamicanimation.animation.DynamicAnimation;

public final class PanYUpdateListener implements DynamicAnimation.OnAnimationUpdateListener {
    public final ZoomableImageView zoomView;

    @Override
    public final void onAnimationUpdate(
            DynamicAnimation spring,
            float position,
            float value) {
        ZoomableImageView zoomView = this.zoomView;

        // translateY becomes this value minus the previous translateY.
        zoomView.translateY = value - zoomView.translateY;
        // The step is divided by zoomScale. For example, value 30 at zoomScale 2 shifts the matrix
        // by 15.
        zoomView.getDraggableMatrix().postTranslate(0.0F, value / zoomView.zoomScale);
        zoomView.setImageMatrix(zoomView.getDraggableMatrix());
        // Clamps after every step.
        zoomView.clampTranslation(false);
    }

    public PanYUpdateListener(ZoomableImageView zoomView) {
        this.zoomView = zoomView;
    }
}
