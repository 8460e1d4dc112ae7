package app.computerinfo.history;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.ViewGroup;

import com.bradazo.remotedesktop.fragments.computerInfoFragment.ComputerInfoFragment;

import app.ui.binding.DetailsBinding;
import kotlin.KotlinNullPointerException;
import kotlin.jvm.internal.Intrinsics;

public final class EncryptionLayoutHeightAnimator implements ValueAnimator.AnimatorUpdateListener {

    public final ComputerInfoFragment fragment;

    public EncryptionLayoutHeightAnimator(ComputerInfoFragment fragment) {
        this.fragment = fragment;
    }

    // Sizes the encryption layout in proportion to its alpha
    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        try {
            DetailsBinding binding = fragment.getBinding();
            Intrinsics.checkNotNull(binding);
            // The existing layout params are changed in place, not replaced.
            ViewGroup.LayoutParams layoutParams = binding.detailsLayout.getLayoutParams();
            float fullHeight = fragment.getMeasuredHeight();
            DetailsBinding binding1 = fragment.getBinding();
            Intrinsics.checkNotNull(binding1);
            // Alpha is read from the view, so the height falls with the fade-out: 300 at alpha
            // 0.25 gives 75, and alpha 0 gives 0.
            int height = (int) (fullHeight * binding1.detailsLayout.getAlpha());
            Log.d("Animation", "encryptionLayout height = " + height);
            layoutParams.height = height;
            DetailsBinding binding2 = fragment.getBinding();
            Intrinsics.checkNotNull(binding2);
            // The content layout is asked to lay out again so the new height shows on every frame.
            binding2.optionsLayout.requestLayout();
        } catch (KotlinNullPointerException e) {}
    }
}
