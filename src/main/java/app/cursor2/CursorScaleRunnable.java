/*
 * When run, animates the cursor's X and Y scale from their current values back to 1 over
 * durationMs through the view's property animator.
 */
package app.cursor2;

import com.bradazo.remotedesktop.customViews.cursorImage.CursorImage;

public final class CursorScaleRunnable implements Runnable {
    public final CursorImage cursor;
    public final long durationMs;

    @Override
    public final void run() {
        cursor.animate()
                .scaleX(1.0F)
                .scaleY(1.0F)
                .setDuration(durationMs)
                .start();
    }

    public CursorScaleRunnable(CursorImage cursor, long durationMs) {
        this.cursor = cursor;
        this.durationMs = durationMs;
    }
}
