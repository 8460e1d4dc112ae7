/*
 * One shared listener for the end of the in-app review flow. It ignores the result, so success and
 * failure are handled alike.
 */
package app.addressbook;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ReviewCompleteListener implements OnCompleteListener<Void> {

    public static final ReviewCompleteListener INSTANCE;

    static {
        INSTANCE = new ReviewCompleteListener();
    }

    @Override
    public final void onComplete(final Task<Void> task) {
    }
}
