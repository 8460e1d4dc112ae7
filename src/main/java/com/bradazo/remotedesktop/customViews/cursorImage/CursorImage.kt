/*
 * Draws a draggable cursor over a zoomable image of the remote screen and turns touches on it into
 * remote mouse actions. A one-finger drag moves the view and clamps it inside a margin. Any
 * overshoot is passed to the draggable image so that the image scrolls, and the new hotspot
 * position is sent as a mouse move. The gesture listener turns a single tap into a click, and a
 * double tap into either a double click or a press, drag and release. Every remote coordinate
 * comes from the cursor hotspot (x + pivotX, y + pivotY) by subtracting the image matrix
 * translation and dividing by its scale.
 */
package com.bradazo.remotedesktop.customViews.cursorImage

import android.content.Context
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.doOnPreDraw
import androidx.viewpager2.widget.ViewPager2
import app.core.CoreServiceSingleton
import app.cursor.DraggableMatrixProvider
import app.cursor2.CoroutineLauncher
import app.cursor2.CursorScaleRunnable
import app.cursor2.CursorSizeUpdater
import app.cursor2.Refreshable
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bradazo.remotedesktop.R

class CursorImage(
    context: Context,
    attrs: AttributeSet?
) :
    AppCompatImageView(context, attrs, 0), CoroutineLauncher {
    /**
     * Told onCursorChanged after every touch event handled while a second finger is down.
     */
    private var callback: CoroutineLauncher? = null
    /**
     * Refreshed after a single tap that lands while cursorCode is 1.
     */
    private var keyboardCallback: Refreshable? = null

    /**
     * Looked up lazily from the parent view, only when the bridge has no valid monitor index.
     */
    private var viewPager: ViewPager2? = null
        set(value) {
            field = value
        }

    /**
     * Supplies the matrix for view-to-remote mapping and scrolls the image when the cursor hits an
     * edge; moveMouse dereferences it with !!, so while it is unset each move throws, and
     * onTouchEvent catches that.
     */
    private var draggableImage: DraggableMatrixProvider? = null

    companion object {
        const val defaultIndex = 0
    }

    /**
     * Delegates to the CoroutineLauncher default; the hosting callback is notified separately
     * through callback.
     */
    override fun onCursorChanged() {
        super<CoroutineLauncher>.onCursorChanged()
    }

    fun setCallback(callback: CoroutineLauncher) {
        this.callback = callback
    }

    fun setKeyboardCallback(callback: Refreshable) {
        Log.d("CursorImage", "keyboard callback set up")
        keyboardCallback = callback
    }

    fun setDraggableImage(image: DraggableMatrixProvider) {
        draggableImage = image
    }

    /**
     * Prefers the bridge's monitor index, falls back to the ViewPager page, then to 0. For
     * example, a bridge index of -1 with the pager on page 2 gives 2. The cast of parent needs the
     * view to be attached, or it throws.
     */
    private val activeMonitorIndex: Int
        get() {
            var index =
                CoreServiceSingleton.instance.clientControlBridge.activeMonitorIndex
            if (index < 0) {
                if (viewPager == null) {
                    viewPager = (parent as View).findViewById<ViewPager2>(R.id.viewPager)
                }
                if (viewPager == null) {
                    index = 0
                } else {
                    index = (viewPager as ViewPager2).currentItem
                }
            }
            Log.d("ViewPager", "monitorIndex = $index")

            return index
        }

    /**
     * Receives how far the cursor was pulled back by the hard clamp to the display edges after an
     * image scroll; by default it does nothing.
     */
    var dragViewPager: (Float, Float) -> Unit = { _: Float, _: Float -> }

    fun moveMouse(
        matrix: Matrix,
        x: Float,
        y: Float,
        monitorIndex: Int
    ) {
        // Maps a view point to remote pixels: with transX = 100, scale = 2 and x = 300, newX =
        // (300 - 100) / 2 = 100, then truncated by toInt().
        val matrixValues = FloatArray(9)
        matrix.getValues(matrixValues)
        val newX = (x - matrixValues[Matrix.MTRANS_X]) / matrixValues[Matrix.MSCALE_X]
        val newY = (y - matrixValues[Matrix.MTRANS_Y]) / matrixValues[Matrix.MSCALE_X]
        Log.d("Cursor", "queue $newX $newY")
        CoreServiceSingleton.instance!!.remoteControlBridge
            .mouseMove(newX.toInt(), newY.toInt(), monitorIndex)
    }

    // The cursor hotspot inside the image, set by CursorSizeUpdater. Internal, so these do not
    // clash with View's pivotX and pivotY.
    internal var pivotX = 0f
    internal var pivotY = 0f
    /**
     * The clamping bounds in view pixels; while they stay (0, 0) the right and bottom limits fall
     * below the left and top ones.
     */
    var displaySize = Point(0, 0)
    /**
     * Default inset, in view pixels, that the hotspot is kept away from each edge during a drag.
     */
    var edgeMargin = 180f


    /**
     * While true, drags neither move the cursor nor advance lastTouch, so later deltas still
     * measure from the last applied position.
     */
    override var inputLock: Boolean = false
        set(value) {
            field = value
        }

    /**
     * Set by a second finger going down and cleared only by the final UP, so a pinch suppresses
     * cursor movement until all fingers lift.
     */
    var scaleInProgress: Boolean = false
    // The last cursor code from the remote side; 1 is the text caret.
    var cursorCode: Long = 0

    // True until the double-tap gesture ends with an UP event; while set, touches are
    // handled here even when the gesture detector consumed them.
    private var inDoubleTap: Boolean = false

    /**
     * Makes sure only the first exception from moveMouse goes to Crashlytics, which avoids
     * flooding it on every move.
     */
    private var crashReported: Boolean = false

    private val gestureDetector: GestureDetector
    /**
     * The reference point for drag deltas; reset on DOWN and advanced by each applied delta.
     */
    private var lastTouch: PointF = PointF()
    override fun onTouchEvent(event: MotionEvent?): Boolean {


        // With no drawable the view declines the event, so touches pass through to views beneath
        // it.
        drawable ?: return false

        // The detector sees every event first; when it consumes one, the event stops here unless a
        // double-tap drag is active, so that drag still moves the cursor.
        if (gestureDetector.onTouchEvent(event) && !inDoubleTap) {
            return true
        }
        // Masking strips the pointer index, so multi-touch events match the POINTER_DOWN and
        // POINTER_UP cases.
        when (event?.action?.and(MotionEvent.ACTION_MASK)) {
            MotionEvent.ACTION_DOWN -> {
                Log.d("Cursor", "DOWN")
                lastTouch.set(event.x, event.y)
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                scaleInProgress = true
                Log.d("Cursor", "POINTER DOWN")
            }
            MotionEvent.ACTION_UP -> {
                scaleInProgress = false
                Log.d("Cursor", "UP")
            }
            MotionEvent.ACTION_POINTER_UP -> {
                Log.d("Cursor", "POINTER UP")
            }
            MotionEvent.ACTION_MOVE -> {
                Log.d("Cursor", "DRAG")
                val deltaX: Float = event.x - lastTouch.x
                val deltaY: Float = event.y - lastTouch.y
                Log.d("Cursor", "dx = $deltaX dy = $deltaY")
                // A zero-length move skips the clamping and sending.
                if (deltaX != 0f || deltaY != 0f) {
                    if (!scaleInProgress && !inputLock) {
                        Log.d("Cursor", "inputLock = $inputLock")
                        // x and y are the View position, so this moves the image itself; the
                        // hotspot is this position plus the pivot.
                        x += deltaX
                        y += deltaY
                        // Keep the cursor inside the visible area; the overshoot scrolls the image.
                        var minX = edgeMargin
                        // A positive image translation means the image starts inset from the left
                        // edge. That inset then replaces edgeMargin as the margin, so with
                        // transX = 40, minX is 40.
                        if (draggableImage != null) {
                            val matrixValues = FloatArray(9)
                            draggableImage!!.draggableMatrix.getValues(matrixValues)
                            val imageOffsetX = matrixValues[Matrix.MTRANS_X]
                            if (imageOffsetX > 0) minX = imageOffsetX
                        }
                        // Negative means past the left limit. With edgeMargin 180, pivotX 10 and x
                        // 150, leftDiff is -20 and x snaps to 170. On the right, with
                        // displaySize.x 1080, maxX is 900; x 895 gives leftDiff 5 and x becomes
                        // 890.
                        var leftDiff = x + pivotX - minX
                        if (leftDiff < 0) {
                            x = minX - pivotX
                        } else {
                            val maxX = displaySize.x - minX
                            leftDiff = x + pivotX - maxX
                            if (leftDiff > 0) {
                                x = maxX - pivotX
                            } else {
                                leftDiff = 0f
                            }
                        }
                        // The same margin rule as for X, using the image's vertical translation.
                        var minY = edgeMargin
                        if (draggableImage != null) {
                            val matrixValues = FloatArray(9)
                            draggableImage!!.draggableMatrix.getValues(matrixValues)
                            val imageOffsetY = matrixValues[Matrix.MTRANS_Y]
                            if (imageOffsetY > 0) minY = imageOffsetY
                        }
                        var topDiff = y + pivotY - minY
                        if (topDiff < 0) {
                            y = minY - pivotY
                        } else {
                            val maxY = displaySize.y - minY
                            topDiff = y + pivotY - maxY
                            if (topDiff > 0) {
                                y = maxY - pivotY
                            } else {
                                topDiff = 0f
                            }
                        }
                        if (draggableImage != null) {
                            // The overshoot is doubled with its sign flipped before it goes to
                            // mapPoint. Half of the returned point is then added back to the
                            // cursor, so with leftDiff -20 the call is mapPoint(40, 0).
                            val pt: PointF =
                                draggableImage!!.mapPoint(-leftDiff * 2, -topDiff * 2)
                            if (pt.x != 0f || pt.y != 0f) {
                                Log.d("Cursor", "cursorcheckCentre() " + pt.x + "  " + pt.y)
                                x += pt.x / 2f
                                y += pt.y / 2f
                                with(
                                    this
                                ) {
                                    // After that adjustment the hotspot is clamped to the full
                                    // display, not to the margin, and the pulled-back distance is
                                    // forwarded to dragViewPager.
                                    val oldX = this.x
                                    val oldY = this.y
                                    if (this.x + pivotX < 0) {
                                        this.x = 0 - pivotX
                                    } else if (this.x + pivotX > displaySize.x) {
                                        this.x = (displaySize.x - pivotX)
                                    }

                                    if (this.y + pivotY < 0) {
                                        this.y =
                                            0 - pivotY
                                    } else if (this.y + pivotY > displaySize.y) {
                                        this.y = displaySize.y - pivotY
                                    }
                                    dragViewPager(oldX - this.x, oldY - this.y)
                                    Log.d(
                                        "Cursor",
                                        "diffX = ${oldX - this.x} diffY = ${oldY - this.y}"
                                    )
                                }
                            }
                        }

                        // A hidden cursor still moves locally but sends nothing to the remote
                        // side.
                        if (visibility == View.VISIBLE) {
                            try {
                                moveMouse(
                                    draggableImage!!.draggableMatrix,
                                    x + pivotX,
                                    y + pivotY,
                                    activeMonitorIndex
                                )
                            } catch (e: Exception) {
                                if (!crashReported) {
                                    FirebaseCrashlytics.getInstance().recordException(e)
                                    crashReported = true
                                }
                            }
                        }
                        // lastTouch advances by the delta, not to the raw event point, which keeps
                        // it matched to the applied movement.
                        lastTouch.x += deltaX
                        lastTouch.y += deltaY
                    }
                }
            }
        }
        // Reports during a pinch so the host can react to the scale change.
        if (scaleInProgress) {
            callback?.onCursorChanged()
        }
        return true
    }

    /**
     * Translates detector callbacks into remote clicks, using the cursor hotspot rather than the
     * touch point.
     */
    private inner class TouchGestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Milliseconds after the second tap's DOWN that separate a double click from a
         * press-and-drag.
         */
        private val doubleTapTimeout = 150L
        /**
         * The time of the most recent DOWN within a double-tap sequence.
         */
        private var lastDownTime = System.currentTimeMillis()
        /**
         * True from the press sent on a held double tap until its release, so that only one press
         * goes out per gesture.
         */
        private var scaleActive = false
        override fun onLongPress(e: MotionEvent?) {
            super.onLongPress(e)
        }

        override fun onDoubleTap(e: MotionEvent?): Boolean {
            Log.d("Cursor", "onDoubleTap (" + e?.action.toString() + ")")
            return true
        }

        override fun onDoubleTapEvent(e: MotionEvent?): Boolean {
            val actionName = when (e?.action) {
                MotionEvent.ACTION_DOWN -> "DOWN"
                MotionEvent.ACTION_UP -> {
                    "UP"
                }
                else -> "other"
            }
            // Moving after the second DOWN has been held past the timeout starts a drag: a left
            // press is sent at the hotspot, and the cursor shrinks as feedback.
            if (e?.action == MotionEvent.ACTION_DOWN) {
                lastDownTime = System.currentTimeMillis()
            } else if (e?.action == MotionEvent.ACTION_MOVE) {
                if (System.currentTimeMillis() - lastDownTime > doubleTapTimeout && !scaleActive) {
                    val matrix = draggableImage?.draggableMatrix
                    if (matrix != null) {
                        val matrixValues = FloatArray(9)
                        matrix.getValues(matrixValues)
                        val cursorX: Float = x
                        val translatedX = cursorX + pivotX - matrixValues[Matrix.MTRANS_X]
                        val ratioX = translatedX / matrixValues[Matrix.MSCALE_X]
                        val cursorY: Float = y
                        val translatedY = cursorY + pivotY - matrixValues[Matrix.MTRANS_Y]
                        val ratioY = translatedY / matrixValues[Matrix.MSCALE_X]
                        if (visibility == View.VISIBLE) {
                            CoreServiceSingleton.instance.remoteControlBridge.mouseLeftPress(
                                ratioX.toInt(),
                                ratioY.toInt(),
                                activeMonitorIndex
                            )
                            // The cursor scales to 0.8 over 70 ms; CursorScaleRunnable runs when
                            // that animation ends.
                            this@CursorImage.animate().scaleX(0.8f).scaleY(0.8f)
                                .setDuration(70)
                                .withEndAction(CursorScaleRunnable(this@CursorImage, 70)).start()
                            scaleActive = true
                        }
                    }
                }
            } else if (e?.action == MotionEvent.ACTION_UP) {
                val matrix = draggableImage?.draggableMatrix
                if (matrix != null) {
                    val matrixValues = FloatArray(9)
                    matrix.getValues(matrixValues)
                    val cursorX: Float = x
                    val translatedX = cursorX + pivotX - matrixValues[Matrix.MTRANS_X]
                    val ratioX = translatedX / matrixValues[Matrix.MSCALE_X]
                    val cursorY: Float = y
                    val translatedY = cursorY + pivotY - matrixValues[Matrix.MTRANS_Y]
                    val ratioY = translatedY / matrixValues[Matrix.MSCALE_X]
                    if (visibility == View.VISIBLE) {
                        // An UP within 150 ms of the second DOWN counts as a double click. A later
                        // UP sends a release and ends the press state.
                        if (System.currentTimeMillis() - lastDownTime < doubleTapTimeout) {
                            CoreServiceSingleton.instance.remoteControlBridge.mouseLeftDoubleClick(
                                ratioX.toInt(),
                                ratioY.toInt(),
                                activeMonitorIndex
                            )
                        } else {
                            CoreServiceSingleton.instance.remoteControlBridge.mouseLeftRelease(
                                ratioX.toInt(),
                                ratioY.toInt(),
                                activeMonitorIndex
                            )
                            scaleActive = false
                        }
                    }
                }
            }
            Log.d("Cursor", "onDoubleTapEvent $actionName (" + e?.action.toString() + ")")
            // Stays true until this gesture's UP, so onTouchEvent keeps moving the cursor during
            // the double-tap drag.
            inDoubleTap = (e?.action != MotionEvent.ACTION_UP)
            return true
        }

        /**
         * Fires only after the double-tap window has passed, so a plain tap sends one click at the
         * hotspot.
         */
        override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {

            val matrix = draggableImage?.draggableMatrix
            if (matrix != null) {
                val matrixValues = FloatArray(9)
                matrix.getValues(matrixValues)
                val cursorX: Float = x
                val translatedX = cursorX + pivotX - matrixValues[Matrix.MTRANS_X]
                val ratioX = translatedX / matrixValues[Matrix.MSCALE_X]
                val cursorY: Float = y
                val translatedY = cursorY + pivotY - matrixValues[Matrix.MTRANS_Y]
                val ratioY = translatedY / matrixValues[Matrix.MSCALE_X]
                Log.d("Cursor", "onSingleTapConfirmed $ratioX - $ratioY")
                if (visibility == View.VISIBLE) {
                    CoreServiceSingleton.instance.remoteControlBridge.mouseLeftClick(
                        ratioX.toInt(),
                        ratioY.toInt(),
                        activeMonitorIndex
                    )
                    // Code 1 is the text caret, so the keyboard callback is refreshed after
                    // clicking into text.
                    if (cursorCode == 1L) {
                        keyboardCallback?.refresh()
                    }
                }
            }
            return true
        }
    }

    /**
     * CursorSizeUpdater runs once, just before the first draw, after layout has given the view its
     * size. The pivots it sets are used by every later hotspot calculation.
     */
    init {
        lastTouch = PointF()
        setImageResource(R.mipmap.ic_remote_control_cursor)
        gestureDetector = GestureDetector(context, TouchGestureListener())
        doOnPreDraw {
            CursorSizeUpdater(
                this,
                this
            ).run()
        }
    }
}
