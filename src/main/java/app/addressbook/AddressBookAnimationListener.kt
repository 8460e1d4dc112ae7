/*
 * Each animation update sets the activity's frame height to the animator's current Int value, logs
 * that value, then requests layout so the new height applies.
 */
package app.addressbook

import android.animation.ValueAnimator
import android.util.Log
import com.bradazo.remotedesktop.activity.AddressBookActivity

class AddressBookAnimationListener(private val activity: AddressBookActivity) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator?) {
        activity.binding.frame.layoutParams.height = animator?.animatedValue as Int
        Log.d("Animation", "inProgress ${animator.animatedValue}")
        activity.binding.frame.requestLayout()
    }
}
