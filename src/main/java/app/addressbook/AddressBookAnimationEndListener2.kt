/*
 * Makes the encryption switch on the address-book screen clickable again when an animation ends;
 * the start, cancel and repeat callbacks do nothing.
 */
package app.addressbook

import android.animation.Animator
import com.bradazo.remotedesktop.activity.AddressBookActivity

class AddressBookAnimationEndListener2(
    private val activity: AddressBookActivity
) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {

    }

    override fun onAnimationEnd(animator: Animator) {
        activity.binding.switchUseEncryption.isClickable = true
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationRepeat(animator: Animator) {
    }
}
