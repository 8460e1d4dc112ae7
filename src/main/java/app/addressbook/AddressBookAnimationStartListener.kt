/*
 * Locks the encryption switch for the length of an animation by making it unclickable at start;
 * AddressBookAnimationEndListener makes it clickable again, and the other callbacks do nothing.
 */
package app.addressbook

import android.animation.Animator
import com.bradazo.remotedesktop.activity.AddressBookActivity

class AddressBookAnimationStartListener(private val activity: AddressBookActivity) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        activity.binding.switchUseEncryption.isClickable = false
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
