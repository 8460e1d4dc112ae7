package app.addressbook;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import app.ui.binding.ConnectFormBinding;
import com.bradazo.remotedesktop.activity.AddressBookActivity;

/**
 * Expands or collapses the advanced section of the address book form by animating the frame's
 * height between its current value and a target height.
 */
public final class AdvancedToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final AddressBookActivity activity;

    public AdvancedToggleListener(final AddressBookActivity addressBookActivity) {
        this.activity = addressBookActivity;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        final AddressBookActivity addressBookActivity = this.activity;
        final int initialValue = AddressBookActivity.INITIAL_VALUE;
        if (isChecked) {
            // The advanced view has to be measured first, because getMeasuredHeight below only
            // reports the result of the last measure pass.
            final View advancedView = addressBookActivity.getAdvancedView();
            final int wrapContent = -2;
            advancedView.measure(wrapContent, wrapContent);
            final StringBuilder startLog = new StringBuilder().append("begin = ");
            final ConnectFormBinding binding = addressBookActivity.binding;
            startLog.append(binding.frame.getHeight());
            startLog.append(", end = ");
            startLog.append(addressBookActivity.getAdvancedView().getMeasuredHeight());
            Log.d("Animation", startLog.toString());
            final ConnectFormBinding binding2 = addressBookActivity.binding;
            binding2.frame.getLayoutParams();
            // The animation runs from the frame's current height to the advanced content's
            // measured height. For example, a frame 0 high and content measuring 320 animates from
            // 0 to 320.
            final int[] array = new int[2];
            final ConnectFormBinding binding3 = addressBookActivity.binding;
            array[0] = binding3.frame.getHeight();
            array[1] = addressBookActivity.getAdvancedView().getMeasuredHeight();
            final ValueAnimator ofInt = ValueAnimator.ofInt(array);
            ofInt.addUpdateListener(new AddressBookAnimationListener(addressBookActivity));
            // Expanding and collapsing attach different start and end listeners, so each direction
            // can set up and finish its own view state.
            ofInt.addListener(new AddressBookAnimationStartListener2(addressBookActivity));
            ofInt.addListener(new AddressBookAnimationEndListener2(addressBookActivity));
            ofInt.start();
        }
        else if (!isChecked) {
            final StringBuilder startLog2 = new StringBuilder().append("begin = ");
            final ConnectFormBinding binding4 = addressBookActivity.binding;
            startLog2.append(binding4.frame.getHeight());
            startLog2.append(", end = 0");
            Log.d("Animation", startLog2.toString());
            // Collapsing runs from the frame's current height down to 1.
            final int[] array2 = new int[2];
            final ConnectFormBinding binding5 = addressBookActivity.binding;
            array2[0] = binding5.frame.getHeight();
            array2[1] = 1;
            final ValueAnimator ofInt2 = ValueAnimator.ofInt(array2);
            ofInt2.addUpdateListener(new AddressBookResizeListener(addressBookActivity));
            ofInt2.addListener(new AddressBookAnimationStartListener(addressBookActivity));
            ofInt2.addListener(new AddressBookAnimationEndListener(addressBookActivity));
            ofInt2.start();
        }
    }
}
