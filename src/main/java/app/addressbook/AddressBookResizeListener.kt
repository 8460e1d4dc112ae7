/*
 * Each animation update sets the activity's frame height to the animator's current Int value and
 * requests layout, without logging.
 */
package app.addressbook

import android.animation.ValueAnimator
import com.bradazo.remotedesktop.activity.AddressBookActivity

class AddressBookResizeListener(private val activity: AddressBookActivity) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator?) {
        activity.binding.frame.layoutParams.height = animator?.animatedValue as Int
        activity.binding.frame.requestLayout()
    }
}
