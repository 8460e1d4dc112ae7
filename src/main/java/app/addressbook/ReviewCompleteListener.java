package app.addressbook;

import com.bradazo.remotedesktop.activity.MainActivity;

/**
 * Completion listener that does nothing. It holds no state, so one shared instance serves every
 * caller.
 */
public final class ReviewCompleteListener implements b.c.a.d.a.g.a {

    public static final ReviewCompleteListener INSTANCE;

    static {
        INSTANCE = new ReviewCompleteListener();
    }

    @Override
    public final void a(final b.c.a.d.a.g.p task) {
        final int initialValue = MainActivity.INITIAL_VALUE;
    }
}
