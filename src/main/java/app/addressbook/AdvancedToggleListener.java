/*
 * Animates the height of the address book screen's frame when the advanced-options switch changes.
 * Checking it measures the advanced view and animates the frame from its current height up to that
 * measured height. Unchecking animates from the current height down to 1. Each direction attaches
 * its own update, start and end listeners. Each of those listeners gets the activity and acts on
 * its views while the ValueAnimator runs.
 */
package app.addressbook;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.bradazo.remotedesktop.activity.AddressBookActivity;

public final class AdvancedToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final AddressBookActivity activity;

    public AdvancedToggleListener(final AddressBookActivity addressBookActivity) {
        this.activity = addressBookActivity;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        final AddressBookActivity addressBookActivity = this.activity;
        if (isChecked) {
            final View advancedView = addressBookActivity.getAdvancedView();
            // The advanced view is measured before the animator is built because getMeasuredHeight
            // below supplies the target height, and a view that has never been measured reports 0.
            advancedView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final StringBuilder startLog = new StringBuilder().append("begin = ");
            startLog.append(addressBookActivity.binding.frame.getHeight());
            startLog.append(", end = ");
            startLog.append(addressBookActivity.getAdvancedView().getMeasuredHeight());
            Log.d("Animation", startLog.toString());
            addressBookActivity.binding.frame.getLayoutParams();
            final int[] heights = new int[2];
            heights[0] = addressBookActivity.binding.frame.getHeight();
            heights[1] = addressBookActivity.getAdvancedView().getMeasuredHeight();
            // ofInt interpolates between the two heights and hands each value to the update
            // listener on every frame. For example, from 0 to 240 the values rise from 0 to 240.
            final ValueAnimator animator = ValueAnimator.ofInt(heights);
            animator.addUpdateListener(new AddressBookAnimationListener(addressBookActivity));
            animator.addListener(new AddressBookAnimationStartListener2(addressBookActivity));
            animator.addListener(new AddressBookAnimationEndListener2(addressBookActivity));
            animator.start();
        }
        else if (!isChecked) {
            final StringBuilder startLog = new StringBuilder().append("begin = ");
            startLog.append(addressBookActivity.binding.frame.getHeight());
            startLog.append(", end = 0");
            Log.d("Animation", startLog.toString());
            final int[] heights = new int[2];
            heights[0] = addressBookActivity.binding.frame.getHeight();
            // The collapse target is 1, not 0, so the last animated value the update listener
            // receives is 1.
            heights[1] = 1;
            final ValueAnimator animator = ValueAnimator.ofInt(heights);
            animator.addUpdateListener(new AddressBookResizeListener(addressBookActivity));
            animator.addListener(new AddressBookAnimationStartListener(addressBookActivity));
            animator.addListener(new AddressBookAnimationEndListener(addressBookActivity));
            animator.start();
        }
    }
}
