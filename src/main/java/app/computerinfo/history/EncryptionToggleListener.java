/*
 * Drives the encryption switch. Turning it on locks the toggle and the layout, then fades the
 * layout in while EncryptionLayoutHeightListener grows it, with AutoEncryptRunnable at the
 * animation's start and EncryptionEndRunnable at its end. Turning it off clears the model's
 * encryption flag and runs the matching fade-out with EncryptionLayoutHeightAnimator and
 * EncryptionEnableRunnable. It then saves through SaveHistoryRoutine on the IO dispatcher.
 */
package app.computerinfo.history;

import android.widget.CompoundButton;

import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel;
import com.bradazo.remotedesktop.fragments.computerInfoFragment.ComputerInfoFragment;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

public final class EncryptionToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final ComputerInfoFragment fragment;

    public EncryptionToggleListener(ComputerInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            // Clicks stay disabled until the animation's end action re-enables them, so another
            // toggle cannot start a competing animation midway.
            fragment.getBinding().toggle.setClickable(false);
            fragment.getBinding().detailsLayout.setClickable(false);
            fragment.getBinding().detailsLayout.animate().alpha(1.0F)
                    .setUpdateListener(new EncryptionLayoutHeightListener(fragment))
                    .withStartAction(new AutoEncryptRunnable(fragment))
                    .withEndAction(new EncryptionEndRunnable(fragment));
        } else if (!isChecked) {
            ZalteZaModel historyModel = fragment.getCurrentModel();
            if (historyModel != null) {
                // The flag is set before SaveHistoryRoutine is launched at the end of this branch.
                historyModel.setEncryptionOn(false);
            }
            fragment.getBinding().toggle.setClickable(false);
            fragment.getBinding().detailsLayout.setClickable(false);
            fragment.getBinding().detailsLayout.animate().alpha(0.0F)
                    .setUpdateListener(new EncryptionLayoutHeightAnimator(fragment))
                    .withEndAction(new EncryptionEnableRunnable(fragment));
            // The save starts right away rather than after the fade-out, so it runs alongside the
            // animation.
            BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, new SaveHistoryRoutine(fragment));
        }
    }
}
