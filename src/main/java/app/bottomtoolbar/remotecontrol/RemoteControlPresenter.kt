/*
 * Drives the remote-control bottom toolbar: it holds the view binding, tracks the collapsed and
 * expanded states, animates the height and y of its layouts, and switches mic, sound and control
 * with matching icons. Icon changes are posted to the main thread through GlobalScope coroutines,
 * while state fields and voice-control calls happen on the caller's thread. Every view access goes
 * through binding?, so methods do nothing visible until binding is assigned. Enabling the mic is
 * gated on the RECORD_AUDIO permission through EasyPermissions with request code 9786. Once
 * collapsed is true, both collapse and expand return at once, and nothing in this class sets it
 * back to false.
 */
package app.bottomtoolbar.remotecontrol

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Handler
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.bradazo.remotedesktop.R
import app.core.CoreServiceSingleton
import app.ui.binding.RemoteControlBinding
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

class RemoteControlPresenter : RemoteControlToolbarControls {
    var binding: RemoteControlBinding? = null
    var fragmentHost: FragmentManager? = null
    private val handler = Handler()
    var listener: RemoteControlPresenterActions? = null

    /**
     * Pixel size of 58 dp; the collapsed toolbar is half of it and the open "more" row makes it
     * double, e.g. 116 px at density 2 gives 58 and 232.
     */
    var toolbarHeight: Int

    init {
        toolbarHeight = CoreServiceSingleton.instance.dpToPx(58)
    }

    /**
     * True while the more row is closed: expand() opens the row when this is true, then flips it,
     * and collapse() treats false as the row being open.
     */
    var expanded = true

    /**
     * Read by MoreLayoutShowListener and isConnected, and blocks both collapse() and expand() once
     * set.
     */
    var collapsed: Boolean = false

    var micEnabled: Boolean = false
        private set
    var soundEnabled: Boolean = false
        private set
    private var controlEnabled = false

    /**
     * Stays false until stop() runs, so setEnabledState shows no snackbar or haptic feedback
     * before then.
     */
    private var initialized = false

    /**
     * Set while expand() shrinks the toolbar back to one row, until that height animation ends;
     * collapse() handles that case like an open more row.
     */
    var moreAnimating = false


    /**
     * Held as fields so rotateArrows can pass the same instances to removeCallbacks; a newly built
     * lambda would not match the posted one.
     */
    val collapseArrowAction: (() -> Unit) = { rotateView(binding?.collapseArrow, 0.0f) }
    val expandArrowAction: (() -> Unit) = { rotateView(binding?.expandArrow, 0.0f) }

    val collapsedRatio = 0.5f

    override fun start() {
        binding?.apply {
            chatBadget.text = ""
            chatBadget.visibility = View.INVISIBLE
        }
    }

    /**
     * Marks the presenter initialized and syncs the mic and sound state from the core service's
     * mute flags, so later control changes give feedback.
     */
    override fun stop() {
        initialized = true
        setMicEnabled(!CoreServiceSingleton.instance.isMuteMic)
        setSoundEnabled(!CoreServiceSingleton.instance.isMuteSpeaker)
    }

    // Counts up the badge number; above 999 it shows "999+"
    override fun incrementBadge() {
        // Trace: "998" becomes "999"; "999" parses but is not below 999, so it keeps "999+";
        // "999+" fails to parse, is not empty, and stays "999+"; the empty text set by start()
        // becomes "1".
        var text = "999+"
        binding?.chatBadget?.let { badge ->
            badge.visibility = View.VISIBLE
            try {
                if (badge.text.toString().toInt() < 999) {
                    text = (badge.text.toString().toInt() + 1).toString()
                }
            } catch (e: NumberFormatException) {
                if (badge.text == "") {
                    text = "1"
                }
            }
            badge.text = text
        }
    }


    override fun setEnabledState(controlEnabled: Boolean) {
        // Stored at once, so isActive reflects it before the icon update runs on the main thread.
        this.controlEnabled = controlEnabled
        GlobalScope.launch(Dispatchers.Main) {
            binding?.controlIcon?.setImageResource(
                    if (controlEnabled) R.drawable.ic_bottom_toolbar_remote_control_control_on
                    else R.drawable.ic_bottom_toolbar_remote_control_control_off
            )
        }
        if (initialized) {
            binding?.apply {
                Snackbar.make(
                        rootView,
                        "Control ${if (this@RemoteControlPresenter.controlEnabled) "enabled" else "disabled"}",
                        Snackbar.LENGTH_SHORT
                ).show()
                bottomToolbar.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            }
        }
    }

    override fun isActive() = controlEnabled

    /**
     * After 200 ms on the main thread, marks the monitor selected and labels it: -1 gives "S", 0
     * gives "M", and any other value shows its number, e.g. 2 gives "2".
     */
    override fun setMonitorIndex(monitorIndex: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            delay(200)
            updateMonitorSelected(true)
            binding?.monitorIndex?.text = when (monitorIndex) {
                -1 -> "S"
                0 -> "M"
                else -> monitorIndex.toString()
            }
        }
    }

    override fun isConnected() = collapsed

    /**
     * Drops pending resets, turns one arrow by 180 degrees, then turns it back to 0 after 300 ms,
     * which matches the rotation duration.
     */
    fun rotateArrows(up: Boolean) {
        handler.removeCallbacks(collapseArrowAction, expandArrowAction)
        if (up) {
            rotateView(binding?.expandArrow, 180.0f)
            handler.postDelayed(collapseArrowAction, 300)
        } else {
            rotateView(binding?.collapseArrow, -180.0f)
            handler.postDelayed(expandArrowAction, 300)
        }
    }

    /**
     * Starts the animator before returning it, so callers attach end listeners to an animator that
     * is already running.
     */
    internal fun animateHeight(view: View?, from: Int, to: Int): ValueAnimator {
        return ValueAnimator.ofInt(from, to).apply {
            addUpdateListener(LayoutHeightAnimatorListener(view, view?.layoutParams))

            duration = 300
        }.apply {
            Log.d("Animation", "Height {${view.toString().substringAfter("id/")} begin = $from end = $to")
            start()
        }
    }

    fun animateY(view: View?, from: Float, to: Float): ValueAnimator {
        return ValueAnimator.ofFloat(from, to).apply {
            addUpdateListener(ViewYAnimatorListener(view))

            duration = 300
        }.apply {
            Log.d("Animation", "Y {${view.toString().substringAfter("id/")} begin = $from end = $to")
            start()
        }
    }

    /**
     * With toolbarHeight 116: the toolbar shrinks to 58, and the default layout slides from height
     * minus 116 down to 58. If the more row is open or closing, moreLayout slides to 116 × 0.5 ×
     * 1.3 = 75.4 and hides at the end; otherwise it hides at once.
     */
    fun collapse() {
        if (collapsed) return
        binding?.apply {
            val heightTo = (toolbarHeight * collapsedRatio).toInt()
            val heightFrom = if(!expanded || moreAnimating) bottomToolbar.height.also {
                val yFrom = moreLayout.y
                val yTo = toolbarHeight * collapsedRatio * 1.3f


                animateY(moreLayout, yFrom, yTo).addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animator: Animator) {
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        moreLayout.visibility = View.INVISIBLE
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationStart(animator: Animator) {
                    }
                })
                expanded = true
            } else {
                moreLayout.visibility = View.INVISIBLE

                bottomToolbar.height
            }
            animateHeight(bottomToolbar, heightFrom - 1, heightTo)

            val yFrom = (bottomToolbar.height - toolbarHeight).toFloat()
            val yTo = toolbarHeight * collapsedRatio

            // Only after the default layout has settled does showLayout slide from its current y
            // to 0.
            animateY(defaultLayout, yFrom, yTo).addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    animateY(showLayout, showLayout.y, 0f)
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }

            })


            // The state is flagged collapsed right away, not when the animations end, so repeated
            // calls during the animation return early.
            rotateArrows(false)
            collapsed = true
            listener?.onSound()
        }
    }

    /**
     * Toggles the more row: when it is closed, it shows moreLayout and grows the toolbar from its
     * current height to twice toolbarHeight, e.g. 116 to 232; otherwise it shrinks back to
     * toolbarHeight.
     */
    fun expand() {
        if (collapsed) return
        binding?.apply {
            moreAnimating = false
            val height = bottomToolbar.height
            val heightTo = if (expanded) {
                moreLayout.visibility = View.VISIBLE
                toolbarHeight * 2
            } else {
                moreAnimating = true
                toolbarHeight
            }
            expanded = !expanded
            animateHeight(bottomToolbar, height, heightTo).addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    moreAnimating = false
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }

            })
        }
    }


    /**
     * Animates from the view's current rotation, so a half-finished turn continues from where it
     * is.
     */
    private fun rotateView(view: View?, to: Float) {
        if(view == null) return
        ValueAnimator.ofFloat(view.rotation, to).apply {
            addUpdateListener(RotateViewListener(view))

            duration = 300
        }.apply { start() }
    }

    // Invoked by EasyPermissions once the microphone permission has been granted
    @AfterPermissionGranted(9786)
    private fun enableMic() {
        setMicEnabled(true)
    }

    /**
     * The activity comes from the default layout's context; a missing binding or a context that is
     * not an AppCompatActivity makes the cast fail, and then nothing changes at all.
     */
    fun setMicEnabled(micEnabled: Boolean) {
        Log.d("EventHandlerVoice", "micEnabled set($micEnabled)")
        val activity = try {
            binding?.defaultLayout?.context as AppCompatActivity
        } catch (e : Exception) {
            // no activity attached
            null
        }
        if (activity != null) {
            // Turning the mic off never needs the permission. Turning it on without RECORD_AUDIO
            // only starts a request, and enableMic calls back here with true after the grant.
            if (EasyPermissions.hasPermissions(activity, Manifest.permission.RECORD_AUDIO) || !micEnabled) {
                this.micEnabled = micEnabled
                GlobalScope.launch(Dispatchers.Main) {
                    binding?.micIcon?.setImageResource(
                            if (micEnabled) R.drawable.ic_bottom_toolbar_remote_control_mic_on
                            else R.drawable.ic_bottom_toolbar_remote_control_mic_off
                    )

                }
                CoreServiceSingleton.instance.clientControlBridge.voiceControl.enabledInput(micEnabled)
            } else {
                EasyPermissions.requestPermissions(
                        PermissionRequest.Builder(activity, 9786, Manifest.permission.RECORD_AUDIO).build()
                )
            }
        }
    }


    var monitorSelected = true
    /**
     * Only deselecting launches BottomToolbarAsciiSpinnerCoroutine on the main thread;
     * setMonitorIndex selects again after its delay.
     */
    fun updateMonitorSelected(selected: Boolean) {
        monitorSelected = selected
        if (!selected) GlobalScope.launch(Dispatchers.Main) {
            BottomToolbarAsciiSpinnerCoroutine(this@RemoteControlPresenter).invokeSuspend()
        }
    }

    /**
     * Unlike the mic, sound has no permission gate: the value is always stored and passed to the
     * voice control's output.
     */
    fun setSoundEnabled(soundEnabled: Boolean) {
        Log.d("EventHandlerVoice", "soundEnabled set($soundEnabled)")
        this.soundEnabled = soundEnabled
        GlobalScope.launch(Dispatchers.Main) {
            binding?.soundIcon?.setImageResource(
                    if (soundEnabled) R.drawable.ic_bottom_toolbar_remote_control_sound_on
                    else R.drawable.ic_bottom_toolbar_remote_control_sound_off
            )
        }
        CoreServiceSingleton.instance.clientControlBridge.voiceControl.enabledOutput(soundEnabled)
    }

    companion object

}
