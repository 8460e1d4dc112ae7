package app.ui.expandable.listener;

public final class EndYForwarder implements h.l.a.b_2.j_2 {
    public final ZoomableViewPagerWrapper owner;

    @Override
    public final void a(
            h.l.a.b_2 spring,
            boolean atRest,
            float position,
            float value) {
        ZoomableViewPagerWrapper owner = this.owner;

        // The Y end event goes to the image that is current when the spring ends, which may differ
        // from the one it started on.
        owner.currentImage().getEndListenerY().a(spring,
                atRest,
                position,
                value);
    }

    public EndYForwarder(ZoomableViewPagerWrapper owner) {
        this.owner = owner;
    }
}
