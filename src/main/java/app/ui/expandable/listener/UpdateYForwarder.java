package app.ui.expandable.listener;

public final class UpdateYForwarder implements h.l.a.b_2.k_2 {
    public final ZoomableViewPagerWrapper owner;

    @Override
    public final void a(
            h.l.a.b_2 spring,
            float position,
            float value) {
        ZoomableViewPagerWrapper owner = this.owner;

        // Looks up currentImage() on every update, so the Y updates reach whichever image is
        // current at that moment.
        owner.currentImage().getUpdateListenerY().a(spring,
                position,
                value);
    }

    public UpdateYForwarder(ZoomableViewPagerWrapper owner) {
        this.owner = owner;
    }
}
