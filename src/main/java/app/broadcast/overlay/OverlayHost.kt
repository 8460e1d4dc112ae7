/*
 * Lets MessageQueue reach its owner for a context, for adding and removing notice views, and for
 * reporting a cleared queue.
 */
package app.broadcast.overlay

import android.content.Context
import android.view.View

interface OverlayHost {
    fun getHostContext(): Context?
    fun attachView(view: View)
    fun removeView(view: View)
    fun onQueueEmpty()
}
