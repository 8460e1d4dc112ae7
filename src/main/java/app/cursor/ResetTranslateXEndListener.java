package app.cursor;

/**
 * When the spring ends, resets translateX to zero. The image matrix keeps whatever translation it
 * has.
 */
public final class ResetTranslateXEndListener implements h.l.a.b_2.j_2 {
    public final ZoomableImageView zoomView;

    @Override
    public final void a(
            h.l.a.b_2 spring,
            boolean atRest,
            float position,
            float value) {
        ZoomableImageView zoomView = this.zoomView;

        zoomView.translateX = 0.0F;
    }

    public ResetTranslateXEndListener(ZoomableImageView zoomView) {
        this.zoomView = zoomView;
    }
}
