/*
 * Holds the meeting toolbar's mic, sound, chat and people state and mirrors it onto the bound
 * views while a binding exists. Mic and sound changes also go to the singleton's voice control,
 * and mic changes are reported to the view callback. The fragment sets binding and activity after
 * inflating and clears them on view teardown. While they are null, the people count is still
 * stored, but the chat count, which lives only in the badge text, reads as 0 and mic changes are
 * dropped.
 */
package app.meeting.toolbar

import android.Manifest
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.core.CoreServiceSingleton
import app.ui.binding.MainScreenBinding
import com.bradazo.remotedesktop.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

class BottomToolbarMeetingPresenter : BottomToolbarMeetingContract {
    var view: ToolbarCallback? = null
    var binding: MainScreenBinding? = null
    var activity: AppCompatActivity? = null
    private var soundEnabled: Boolean = false
    private var micEnabled: Boolean = false
    /**
     * The count is stored even without a binding, so a later self-assignment can redraw it; zero
     * or a negative count hides the badge and shows 0.
     */
    override var peopleCount: Int = 0
        set(count) {
            field = count
            Log.d("RestoreState", "_peopleCounter set($count)")
            val footerText = binding?.peopleBadget
            if (footerText != null) {
                if (count > 0) {
                    footerText.text = count.toString()
                    footerText.visibility = View.VISIBLE
                } else {
                    footerText.text = "0"
                    footerText.visibility = View.INVISIBLE
                }
            }
        }

    override fun isMicEnabled(): Boolean {
        return micEnabled
    }

    fun isSoundEnabled(): Boolean {
        return soundEnabled
    }

    override fun incrementChatCount() {
        // Example: a badge showing 4 becomes 5; with no view bound, the count stays at 0 and
        // nothing is drawn.
        setChatCount(getChatCount() + 1)
    }

    override fun resetChatCount() {
        setChatCount(0)
    }

    override fun toggleMicAndSound() {
        // Sets mic and sound from the singleton's mute flags, not from this presenter's own flags,
        // so a muted mic becomes disabled.
        setMicEnabled(!CoreServiceSingleton.instance.isMuteMic)
        setSoundEnabled(!CoreServiceSingleton.instance.isMuteSpeaker)
    }

    fun getChatCount(): Int {
        var count = 0
        try {
            // With no binding the text is null and becomes the string "null", which fails to
            // parse; any other non-numeric text also yields 0.
            count = binding?.chatBadget?.text.toString().toInt()
        } catch (ignore: NumberFormatException) {
        }
        return count
    }

    fun setChatCount(count: Int) {
        val chatBadge = binding?.chatBadget
        if (chatBadge != null) {
            if (count > 0) {
                chatBadge.text = count.toString()
                chatBadge.visibility = View.VISIBLE
            } else {
                chatBadge.text = "0"
                chatBadge.visibility = View.INVISIBLE
            }
        }
    }

    fun setMicEnabled(micEnabled: Boolean) {
        Log.d("Voice", "meeting micEnabled = $micEnabled")
        val activity = activity
        if (activity == null) {
            Log.d("Voice", "activity == null")
            return
        }
        // Only enabling needs RECORD_AUDIO; without it the permission is requested with code 2341
        // and the state stays unchanged until enableMic retries.
        if (!EasyPermissions.hasPermissions(activity, Manifest.permission.RECORD_AUDIO) && micEnabled) {
            EasyPermissions.requestPermissions(
                PermissionRequest.Builder(activity, 2341, Manifest.permission.RECORD_AUDIO).build()
            )
            return
        }
        this.micEnabled = micEnabled
        val drawable: Drawable?
        val color: ColorStateList;
        if (micEnabled) {
            drawable = ContextCompat.getDrawable(activity, R.drawable.ic_bottom_toolbar_remote_control_mic_on);
            color = ContextCompat.getColorStateList(activity, R.color.color_state_bottom_toolbar_meeting_fab_on)!!
        } else {
            drawable = ContextCompat.getDrawable(activity, R.drawable.ic_bottom_toolbar_remote_control_mic_off);
            color = ContextCompat.getColorStateList(activity, R.color.color_state_bottom_toolbar_meeting_fab_off)!!
        }
        // UI updates are posted to the main thread, so callers on any thread can use this; the FAB
        // is captured now, so the post still draws on it after the binding is cleared.
        binding?.fab?.let { fab ->
            GlobalScope.launch(Dispatchers.Main) {
                fab.setImageDrawable(drawable)
                fab.setBackgroundTintList(color)
                Log.d("Other", "micEnabled = $micEnabled")
            }
        }
        GlobalScope.launch(Dispatchers.Main) { view?.onMicChanged(micEnabled) }
        CoreServiceSingleton.instance.clientControlBridge.voiceControl.enabledInput(micEnabled)
    }

    /**
     * EasyPermissions calls methods tagged with this code after RECORD_AUDIO is granted, and this
     * one retries enabling the mic.
     */
    @AfterPermissionGranted(2341)
    private fun enableMic() {
        setMicEnabled(true)
    }

    fun setSoundEnabled(soundEnabled: Boolean) {
        Log.d("EventHandlerVoice", "soundEnabled set($soundEnabled)")
        // Unlike the mic, sound needs no activity or permission, so the flag and the voice output
        // change even with no view bound.
        this.soundEnabled = soundEnabled
        GlobalScope.launch(Dispatchers.Main) {
            // The binding is read when the post runs, so a view cleared in the meantime is not
            // touched.
            binding?.soundIcon?.let {
                if (soundEnabled) {
                    it.setImageResource(R.drawable.ic_bottom_toolbar_remote_control_sound_on)
                } else {
                    it.setImageResource(R.drawable.ic_bottom_toolbar_remote_control_sound_off)
                }
            }
        }
        CoreServiceSingleton.instance.clientControlBridge.voiceControl.enabledOutput(soundEnabled)
    }
}
