package app.ui.expandable.listener;

public final class UpdateXForwarder implements h.l.a.b_2.k_2 {
    public final ZoomableViewPagerWrapper owner;

    @Override
    public final void a(
            h.l.a.b_2 spring,
            float position,
            float value) {
        ZoomableViewPagerWrapper owner = this.owner;

        // Looks up currentImage() on every update, so the X updates reach whichever image is
        // current at that moment.
        owner.currentImage().getUpdateListenerX().a(spring,
                position,
                value);
    }

    public UpdateXForwarder(ZoomableViewPagerWrapper owner) {
        this.owner = owner;
    }
}
