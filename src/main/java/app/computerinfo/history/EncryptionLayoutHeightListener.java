/*
 * Update listener for the encryption panel's show animation. On each frame it sets the layout's
 * height to the fragment's measured height scaled by the layout's current alpha, so the panel
 * grows as it fades in.
 */
package app.computerinfo.history;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.ViewGroup;

import com.bradazo.remotedesktop.fragments.computerInfoFragment.ComputerInfoFragment;

import kotlin.KotlinNullPointerException;

public final class EncryptionLayoutHeightListener implements ValueAnimator.AnimatorUpdateListener {

    public final ComputerInfoFragment fragment;

    public EncryptionLayoutHeightListener(ComputerInfoFragment fragment) {
        this.fragment = fragment;
    }

    // Sizes the encryption layout in proportion to its alpha
    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        try {
            ViewGroup.LayoutParams layoutParams = fragment.getBinding().detailsLayout.getLayoutParams();
            float fullHeight = fragment.getMeasuredHeight();
            // With a measured height of 300 and an alpha of 0.5, the height becomes 150; the cast
            // truncates, so 0.999 of 300 gives 299.
            int height = (int) (fullHeight * fragment.getBinding().detailsLayout.getAlpha());
            Log.d("Animation", "encryptionLayout height = " + height);
            layoutParams.height = height;
            // The height is changed on the existing params object, so a layout request on
            // optionsLayout is needed for the change to show.
            fragment.getBinding().optionsLayout.requestLayout();
        } catch (KotlinNullPointerException e) {}
    }
}
