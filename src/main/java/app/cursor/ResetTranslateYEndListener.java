package app.cursor;

/**
 * When the spring ends, resets translateY to zero. The image matrix keeps whatever translation it
 * has.
 */
public final class ResetTranslateYEndListener implements h.l.a.b_2.j_2 {
    public final ZoomableImageView zoomView;

    @Override
    public final void a(
            h.l.a.b_2 spring,
            boolean atRest,
            float position,
            float value) {
        ZoomableImageView zoomView = this.zoomView;

        zoomView.translateY = 0.0F;
    }

    public ResetTranslateYEndListener(ZoomableImageView zoomView) {
        this.zoomView = zoomView;
    }
}
