/*
 * Couples a ViewPager2 of zoomable monitor images with gesture input. Drags reported by an image
 * or by the cursor become fake drags of the pager. Flings drive two friction animations whose
 * updates and ends go to forwarders built around this wrapper. The page count comes from the core
 * singleton's screen config, and coordinate mapping and the draggable matrix follow whichever page
 * is current.
 */
package app.ui.expandable.listener

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Matrix
import android.graphics.PointF
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.dynamicanimation.animation.FlingAnimation
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.viewpager2.widget.ViewPager2
import app.core.CoreServiceSingleton
import app.cursor.DraggableMatrixProvider
import app.cursor.ZoomableImageView
import app.cursor2.CoroutineLauncher
import com.bradazo.remotedesktop.customViews.cursorImage.CursorImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ZoomableViewPagerWrapper(
        internal val viewPager: ViewPager2,
        private val cursorImage: CursorImage,
) : DraggableMatrixProvider, CoroutineLauncher {
    /**
     * Last absolute x seen from an image drag; imageDragListener turns successive values into
     * deltas.
     */
    var lastImageOffset: Float = 0f
    /**
     * When set, the next fling is swallowed and the flag clears itself.
     */
    var ignoreFling = false
    /**
     * True while a finger is down. Lifting it ends any fake drag the drag listeners began, so the
     * pager settles on a page.
     */
    internal var hidden = false
        set(value) {
            field = value
            // Only a drag actually in progress is ended; showYourself's end handler also checks
            // this flag before finishing its own drag.
            if (!value && viewPager.isFakeDragging) viewPager.endFakeDrag()
        }

    override val draggableMatrix: Matrix get() = currentImage().draggableMatrix

    /**
     * The page count falls back to 1 when no screen config is present yet.
     */
    val adapter: ZoomableImageAdapter = ZoomableImageAdapter(
            CoreServiceSingleton.instance.clientControlBridge.screenConfig?.monitorsCount ?: 1)

    /**
     * Image drags move the pager only while the cursor is hidden, and x is treated as a running
     * position: with lastImageOffset 0, x 30 drags by -30, then x 45 drags by -15.
     */
    val imageDragListener = { x: Float, _: Float ->
        if (cursorImage.visibility != View.VISIBLE && x != 0.0f) {
            if (!viewPager.isFakeDragging) viewPager.beginFakeDrag()
            viewPager.fakeDragBy(-1 * (x - lastImageOffset))
            Log.d("ViewPager", "fakeDragBy from Image diff = ${x - lastImageOffset}")
            lastImageOffset = x
        }
    }

    /**
     * Counterpart used while the cursor is visible; here x is already a delta, so x 12 drags the
     * pager by -12. A zero x is ignored in both listeners.
     */
    private val cursorDragListener = { x: Float, y: Float ->
        if (cursorImage.visibility == View.VISIBLE && x != 0.0f) {
            if (!viewPager.isFakeDragging) viewPager.beginFakeDrag()
            viewPager.fakeDragBy(-1 * x)
            Log.d("ViewPager", "fakeDragBy from Cursor diff = $x")
        }
    }

    /**
     * These must be declared before GestureListener is constructed, because its animations
     * register these forwarders during initialization and properties initialize in declaration
     * order.
     */
    private val xUpdateForwarder = UpdateXForwarder(this)
    private val yUpdateForwarder = UpdateYForwarder(this)
    private val xEndForwarder = EndXForwarder(this)
    private val yEndForwarder = EndYForwarder(this)

    // Current image for coordinate mapping
    fun currentImage(): ZoomableImageView {
        return adapter.imageArray[viewPager.currentItem]
    }

    // Delegates point mapping to the current image
    override fun mapPoint(xCoord: Float, yCoord: Float): PointF {
        return currentImage().mapPoint(xCoord, yCoord)
    }

    fun setMonitorsCount(value: Int) {
        require (value in 0..24) {
            "required monitorsCount in 0..24"
        }
        // Unchanged counts skip both the coroutine launch and the full adapter refresh.
        if (adapter.monitorsCount != value) {
            Log.d("ViewPager adapter", "monitorsCount = $value")
            // Whichever thread sets the count, the count and the adapter call change together on
            // the main thread.
            GlobalScope.launch(Dispatchers.Main) {
                adapter.monitorsCount = value
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun release() {
        cancelScope()
        for (image in adapter.imageArray) {
            image.cancelScope()
        }
    }

    // The wrapper itself ignores the lock; its images and the cursor are locked one by one.
    override var inputLock: Boolean = false

    /**
     * Lifts the locks onTouch puts on the images, so zooming and panning work again.
     */
    fun disable() {
        inputLock = false
        for (image in adapter.imageArray) {
            image.inputLock = false
        }
    }

    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        private val minScale = 1f
        private val flingFriction = 1.1f

        override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
        ): Boolean {
            // Consumes this single fling and returns true without starting either animation.
            if (ignoreFling) {
                ignoreFling = false
                return true
            }
            // With minScale at 1 the velocity passes through unchanged, so 800 px/s starts the x
            // animation at 800.
            xSpring.setStartVelocity(velocityX / minScale)
            xSpring.start()

            ySpring.setStartVelocity(velocityY / minScale)
            ySpring.start()

            return true
        }

        val xSpring = FlingAnimation(FloatValueHolder(0f)).apply {
            addUpdateListener(this@ZoomableViewPagerWrapper.xUpdateForwarder)
            // addEndListener skips a listener that is already registered.
            addEndListener(this@ZoomableViewPagerWrapper.xEndForwarder)
            setFriction(flingFriction)
        }
        val ySpring = FlingAnimation(FloatValueHolder(0f)).apply {
            addUpdateListener(this@ZoomableViewPagerWrapper.yUpdateForwarder)
            addEndListener(this@ZoomableViewPagerWrapper.yEndForwarder)
            setFriction(flingFriction)
        }
    }

    val gestureListener = GestureListener()
    val gestureDetector = GestureDetector(viewPager.context, gestureListener)

    init {
        viewPager.adapter = adapter

        // Send one synthetic touch event to every image
        val touchEvent = MotionEvent.obtain(
                System.currentTimeMillis(),
                1L,
                MotionEvent.ACTION_DOWN,
                1,
                arrayOf(MotionEvent.PointerProperties()),
                arrayOf(MotionEvent.PointerCoords()),
                2,
                0,
                0f,
                0f,
                0,
                0,
                0,
                0
        )
        adapter.imageArray.forEach {
            it.setDragViewPager(imageDragListener)
            it.onTouchEvent(touchEvent)
        }
        touchEvent.recycle()

        // The cursor gets its own listener, so cursor visibility decides which source drives the
        // pager.
        cursorImage.dragViewPager = cursorDragListener
    }

    fun showYourself(delayMillis: Long) {
        // The animator plays 0 to 10 twice (repeatCount 1) at 150 ms per run, so
        // ShowAnimatorUpdater receives fake-drag updates for about 300 ms.
        val animator = ValueAnimator.ofFloat(0.0f, 10f)
        animator.repeatCount = 1
        animator.duration = 150L
        animator.addUpdateListener(ShowAnimatorUpdater(this, animator))
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                viewPager.beginFakeDrag()
            }

            override fun onAnimationEnd(animation: Animator) {
                // Cancelling the animator also reaches onAnimationEnd. After 40 ms the pager is
                // nudged back by 10 and released, unless hidden was set in the meantime.
                GlobalScope.launch(Dispatchers.Main) {
                    delay(40)
                    if (! hidden) {
                        viewPager.fakeDragBy(10f)
                        viewPager.endFakeDrag()
                    }
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

        if (delayMillis > 0L) {
            viewPager.postDelayed({ animator.start() }, delayMillis)
        } else {
            animator.start()
        }
    }
}
