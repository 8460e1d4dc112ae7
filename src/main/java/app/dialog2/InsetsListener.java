/*
 * A single shared listener, kept in the static field, that passes window insets through.
 */
package app.dialog2;

import android.view.View;
import android.view.WindowInsets;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public static final InsetsListener instance = new InsetsListener();

    // Leaves the insets unchanged
    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        return insets;
    }
}
