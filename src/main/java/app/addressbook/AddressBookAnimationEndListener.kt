/*
 * Restores the address book screen once an animation finishes: it empties the activity's frame
 * container and makes the encryption switch clickable again, while start, cancel and repeat do
 * nothing.
 */
package app.addressbook

import android.animation.Animator
import com.bradazo.remotedesktop.activity.AddressBookActivity

class AddressBookAnimationEndListener(private val activity: AddressBookActivity) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        activity.binding.frame.removeAllViews()
        activity.binding.switchUseEncryption.isClickable = true
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
