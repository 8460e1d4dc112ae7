/*
 * Runs at the start of the encryption panel's show animation and, when the current model's
 * encryption key is exactly 556 characters long, launches EncryptHistoryRoutine in the global
 * scope. A missing model or a missing key yields a null length, and nothing is launched.
 */
package app.computerinfo.history;

import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel;
import com.bradazo.remotedesktop.fragments.computerInfoFragment.ComputerInfoFragment;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

public final class AutoEncryptRunnable implements Runnable {

    public final ComputerInfoFragment fragment;

    public AutoEncryptRunnable(ComputerInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        ZalteZaModel historyModel = fragment.getCurrentModel();
        String encryptionKey;
        Integer keyLength;
        if (historyModel != null && (encryptionKey = historyModel.getEncryptionKey()) != null) {
            keyLength = encryptionKey.length();
        } else {
            keyLength = null;
        }
        // Only a key of length 556 is applied right away
        if (keyLength != null && keyLength.intValue() == 556) {
            // The routine runs on the IO dispatcher, off the main thread, and receives the
            // fragment itself so it can read the model when it runs.
            BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, new EncryptHistoryRoutine(fragment));
        }
    }
}
