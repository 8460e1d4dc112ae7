package app.cursor;

import androidx.dynamicanimation.animation.DynamicAnimation;

public final class PanXUpdateListener implements DynamicAnimation.OnAnimationUpdateListener {
    public final ZoomableImageView zoomView;

    @Override
    public final void onAnimationUpdate(
            DynamicAnimation spring,
            float position,
            float value) {
        ZoomableImageView zoomView = this.zoomView;

        // translateX becomes this value minus the previous translateX.
        zoomView.translateX = value - zoomView.translateX;
        // The step is divided by zoomScale. For example, value 30 at zoomScale 2 shifts the matrix
        // by 15.
        zoomView.getDraggableMatrix().postTranslate(value / zoomView.zoomScale, 0.0F);
        zoomView.setImageMatrix(zoomView.getDraggableMatrix());
        // Clamps after every step.
        zoomView.clampTranslation(false);
    }

    public PanXUpdateListener(ZoomableImageView zoomView) {
        this.zoomView = zoomView;
    }
}
