/*
 * End action of the hide animation: it makes the toggle and the encryption layout clickable again
 * after they were locked when the animation started. A KotlinNullPointerException from a missing
 * binding is ignored, which leaves them locked.
 */
package app.computerinfo.history;

import com.bradazo.remotedesktop.fragments.computerInfoFragment.ComputerInfoFragment;

import kotlin.KotlinNullPointerException;

public final class EncryptionEnableRunnable implements Runnable {

    public final ComputerInfoFragment fragment;

    public EncryptionEnableRunnable(ComputerInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        try {
            fragment.getBinding().toggle.setClickable(true);
            fragment.getBinding().detailsLayout.setClickable(true);
        } catch (KotlinNullPointerException e) {}
    }
}
