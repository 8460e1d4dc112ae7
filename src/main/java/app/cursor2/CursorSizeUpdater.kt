package app.cursor2

import android.view.View
import com.bradazo.remotedesktop.customViews.cursorImage.CursorImage

class CursorSizeUpdater(private val view: View, private val cursorImage: CursorImage) : Runnable {
    override fun run() {
        // Each hotspot offset is the size divided by 2.7, e.g. a 54-pixel-wide image gives 20.
        cursorImage.pivotX = cursorImage.width / 2.7f
        cursorImage.pivotY = cursorImage.height / 2.7f
    }
}
