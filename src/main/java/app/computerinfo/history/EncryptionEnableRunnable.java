package app.computerinfo.history;

import com.bradazo.remotedesktop.fragments.computerInfoFragment.ComputerInfoFragment;

import app.ui.binding.DetailsBinding;
import kotlin.KotlinNullPointerException;
import kotlin.jvm.internal.Intrinsics;

public final class EncryptionEnableRunnable implements Runnable {

    public final ComputerInfoFragment fragment;

    public EncryptionEnableRunnable(ComputerInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        try {
            DetailsBinding binding = fragment.getBinding();
            Intrinsics.checkNotNull(binding);
            // End action of the fade-out; it restores the clicks the toggle listener disabled when
            // the switch turned off.
            binding.toggle.setClickable(true);
            DetailsBinding binding1 = fragment.getBinding();
            Intrinsics.checkNotNull(binding1);
            binding1.detailsLayout.setClickable(true);
        } catch (KotlinNullPointerException e) {}
    }
}
