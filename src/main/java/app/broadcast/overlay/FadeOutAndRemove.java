package app.broadcast.overlay;

import android.animation.ValueAnimator;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * Drops the newest queued message and fades its view out over 200 ms.
 * The end listener takes care of the view once the animation is over.
 */
public final class FadeOutAndRemove implements Runnable {
    public final MessageQueue queue;
    public final View view;

    public FadeOutAndRemove(MessageQueue messageQueue , View view) {
        this.queue = messageQueue;
        this.view = view;
    }

    @Override
    public final void run() {
        MessageQueue messageQueue = this.queue;
        View view = this.view;
        Intrinsics.checkNotNullParameter(view, "$view");
        // The message leaves the queue at once, before the fade starts, so the queue no longer
        // counts it during the 200 ms animation.
        messageQueue.getMessages().removeLast();
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.setDuration(200L);
        animator.addUpdateListener(new ViewAlphaListener(view));
        Intrinsics.checkNotNullExpressionValue(animator, "");
        // The view stays attached while alpha falls from 1 to 0; handling it is left to this end
        // listener.
        animator.addListener(new RemoveViewListener(messageQueue, view));
        animator.start();
    }
}
