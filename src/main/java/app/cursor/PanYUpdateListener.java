package app.cursor;

import androidx.dynamicanimation.animation.DynamicAnimation;

public final class PanYUpdateListener implements DynamicAnimation.OnAnimationUpdateListener {
    public final ZoomableImageView zoomView;

    @Override
    public final void onAnimationUpdate(
            DynamicAnimation spring,
            float position,
            float value) {
        // position is the spring's value; translateY keeps the last one, so the step is the change
        // since the last frame.
        float step = position - zoomView.translateY;
        zoomView.translateY = position;
        // The step is divided by zoomScale. For example, a step of 30 at zoomScale 2 shifts the
        // matrix by 15.
        zoomView.getDraggableMatrix().postTranslate(0.0F, step / zoomView.zoomScale);
        zoomView.setImageMatrix(zoomView.getDraggableMatrix());
        // Clamps after every step.
        zoomView.clampTranslation(false);
    }

    public PanYUpdateListener(ZoomableImageView zoomView) {
        this.zoomView = zoomView;
    }
}
