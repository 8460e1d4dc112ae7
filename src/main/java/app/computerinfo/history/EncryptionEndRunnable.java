/*
 * End action of the show animation: unless the current key is exactly 556 characters long, it
 * programmatically clicks the encryption layout. It then unlocks the toggle and the layout that
 * were disabled while the animation ran.
 */
package app.computerinfo.history;

import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel;
import com.bradazo.remotedesktop.fragments.computerInfoFragment.ComputerInfoFragment;

import kotlin.KotlinNullPointerException;

public final class EncryptionEndRunnable implements Runnable {

    public final ComputerInfoFragment fragment;

    public EncryptionEndRunnable(ComputerInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        try {
            ZalteZaModel historyModel = fragment.getCurrentModel();
            Integer keyLength = null;
            if (historyModel != null) {
                String encryptionKey = historyModel.getEncryptionKey();
                if (encryptionKey != null) {
                    keyLength = encryptionKey.length();
                }
            }
            // Without a key of length 556 the encryption layout is clicked
            if (keyLength == null || keyLength.intValue() != 556) {
                fragment.getBinding().detailsLayout.callOnClick();
            }
            // Clickability is restored after the click call, and only if no
            // KotlinNullPointerException was thrown before this point.
            fragment.getBinding().toggle.setClickable(true);
            fragment.getBinding().detailsLayout.setClickable(true);
        } catch (KotlinNullPointerException e) {}
    }
}
