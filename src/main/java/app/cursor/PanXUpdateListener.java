package app.cursor;

import androidx.dynamicanimation.animation.DynamicAnimation;

public final class PanXUpdateListener implements DynamicAnimation.OnAnimationUpdateListener {
    public final ZoomableImageView zoomView;

    @Override
    public final void onAnimationUpdate(
            DynamicAnimation spring,
            float position,
            float value) {
        // position is the spring's value; translateX keeps the last one, so the step is the change
        // since the last frame.
        float step = position - zoomView.translateX;
        zoomView.translateX = position;
        // The step is divided by zoomScale. For example, a step of 30 at zoomScale 2 shifts the
        // matrix by 15.
        zoomView.getDraggableMatrix().postTranslate(step / zoomView.zoomScale, 0.0F);
        zoomView.setImageMatrix(zoomView.getDraggableMatrix());
        // Clamps after every step.
        zoomView.clampTranslation(false);
    }

    public PanXUpdateListener(ZoomableImageView zoomView) {
        this.zoomView = zoomView;
    }
}
