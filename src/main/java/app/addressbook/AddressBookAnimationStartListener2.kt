/*
 * When an animation starts, makes the encryption switch unclickable and replaces the frame's
 * content with a new view from createContentView; AddressBookAnimationEndListener2 makes the
 * switch clickable again.
 */
package app.addressbook

import android.animation.Animator
import com.bradazo.remotedesktop.activity.AddressBookActivity

class AddressBookAnimationStartListener2(val activity: AddressBookActivity
) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {
        activity.binding.switchUseEncryption.isClickable = false
        activity.binding.frame.removeAllViews()
        activity.binding.frame.addView(activity.createContentView())
    }

    override fun onAnimationEnd(animator: Animator) {
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationRepeat(animator: Animator) {
    }
}
