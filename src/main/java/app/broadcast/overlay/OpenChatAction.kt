/*
 * Handles a tap on a chat notice: it dismisses queued notices, then tells the host the queue is
 * empty.
 */
package app.broadcast.overlay

import android.util.Log

class OpenChatAction(val queue: MessageQueue): () -> Unit {
    override fun invoke() {
        Log.d("Other", "parent.openChatFragment()")
        // The range 0..5 is inclusive, so this makes six dismissOldest calls.
        for (i in 0..5) {
            queue.dismissOldest()
        }
        queue.parent.onQueueEmpty()
    }
}
