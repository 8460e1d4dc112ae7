/*
 * Launches the Play in-app review flow on the main activity once the request for review
 * information completes, using the same manager that made the request. A failed request is not
 * retried and shows the user nothing.
 */
package app.addressbook;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bradazo.remotedesktop.activity.MainActivity;

/**
 * Handles the result of a review task. On success it launches the review flow; otherwise it
 * reports the exception.
 */
public final class ReviewFlowListener implements OnCompleteListener<ReviewInfo> {

    public final ReviewManager manager;

    public final MainActivity activity;

    public ReviewFlowListener(final ReviewManager reviewManager, final MainActivity mainActivity) {
        this.manager = reviewManager;
        this.activity = mainActivity;
    }

    @Override
    public final void onComplete(final Task<ReviewInfo> task) {
        final ReviewManager manager = this.manager;
        final MainActivity activity = this.activity;
        if (task.isSuccessful()) {
            final ReviewInfo reviewInfo = task.getResult();
            final ReviewCompleteListener instance = ReviewCompleteListener.INSTANCE;
            // Completion of the launched flow goes to the shared ReviewCompleteListener, which
            // ignores it.
            manager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(instance);
        }
        else {
            final Exception exception = task.getException();
            // A failed task may carry no exception, and then nothing is recorded.
            if (exception != null) {
                FirebaseCrashlytics.getInstance().recordException(exception);
            }
        }
    }
}
