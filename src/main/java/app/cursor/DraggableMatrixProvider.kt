/*
 * Contract for views exposing a draggable Matrix and a point-mapping function.
 */
package app.cursor

import android.graphics.Matrix
import android.graphics.PointF

interface DraggableMatrixProvider {
    val draggableMatrix: Matrix
    fun mapPoint(x: Float, y: Float): PointF
}
