/*
 * Holds pending notices as delayed runnables, newest first, and attaches each view to the host
 * when it is queued. dismissOldest cancels the oldest delayed run and executes it at once, so an
 * early dismissal takes the same path as the timeout.
 */
package app.broadcast.overlay

import android.os.Handler
import android.view.View
import java.util.LinkedList

class MessageQueue(val parent: OverlayHost) {
    /**
     * The no-argument Handler binds to the looper of the thread that creates the queue.
     */
    val handler = Handler()
    val messages = LinkedList<Runnable>()
    val defaults = ToastDefaults()

    fun dismissOldest() {
        // addFirst puts new entries at the head, so the last entry is the oldest.
        messages.lastOrNull()?.let {
            handler.removeCallbacks(it)
            it.run()
        }
    }

    fun showMessage(view: View) {
        // With five entries pending, a sixth notice first dismisses the oldest.
        if (messages.size > 4) {
            dismissOldest()
        }
        val runnable = FadeOutAndRemove(this, view)
        // The message is dismissed automatically after this delay in milliseconds.
        handler.postDelayed(runnable, 3456L)
        messages.addFirst(runnable)
        parent.attachView(view)
    }
}
