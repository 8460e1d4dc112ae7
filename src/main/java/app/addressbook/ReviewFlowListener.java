package app.addressbook;

import android.content.Intent;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bradazo.remotedesktop.activity.MainActivity;

import java.util.concurrent.Executor;

/**
 * Handles the result of a review task. On one outcome it launches PlayCoreDialogWrapperActivity;
 * otherwise it reports the exception.
 */
public final class ReviewFlowListener implements b.c.a.d.a.g.a {

    public final b.c.a.d.a.e.d manager;

    public final MainActivity activity;

    public ReviewFlowListener(final b.c.a.d.a.e.d reviewManager, final MainActivity mainActivity) {
        this.manager = reviewManager;
        this.activity = mainActivity;
    }

    @Override
    public final void a(final b.c.a.d.a.g.p task) {
        final b.c.a.d.a.e.d manager = this.manager;
        final MainActivity activity = this.activity;
        final int initialValue = MainActivity.INITIAL_VALUE;
        if (task.f()) {
            final Object result = task.e();
            final b.c.a.d.a.e.a reviewInfo = (b.c.a.d.a.e.a) result;
            // The wrapper activity reads the review intent and the result receiver from these two
            // extras, keyed by name.
            final Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
            intent.putExtra("confirmation_intent", reviewInfo.a());
            final b.c.a.d.a.g.m_2 taskSource = new b.c.a.d.a.g.m_2<>();
            intent.putExtra("result_receiver", new b.c.a.d.a.e.c(manager.b, taskSource));
            activity.startActivity(intent);
            final b.c.a.d.a.g.p reviewTask = taskSource.a;
            final ReviewCompleteListener instance = ReviewCompleteListener.INSTANCE;
            final Executor executor = b.c.a.d.a.g.d.a;
            // ReviewCompleteListener is attached to the resulting task, so nothing happens when
            // that task ends.
            reviewTask.b.a(new b.c.a.d.a.g.f<>(executor, instance));
            reviewTask.c();
        }
        else {
            final Exception exception = task.d();
            // Nothing is recorded when no exception is present.
            if (exception != null) {
                FirebaseCrashlytics.getInstance().recordException(exception);
            }
        }
    }
}
