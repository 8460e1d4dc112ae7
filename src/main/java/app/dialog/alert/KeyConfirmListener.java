/*
 * Handles the confirm button of the encryption key dialog. The typed text either deletes the
 * stored key, stores a new key, or marks the field with an error. Deleting and storing run as
 * coroutines on the IO dispatcher in the global scope, so the dialog closes without waiting for
 * them to finish.
 */
package app.dialog.alert;

import android.view.View;

import app.core.CoreServiceSingleton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import kotlin.jvm.internal.Intrinsics;

public final class KeyConfirmListener implements View.OnClickListener {
    public final EncryptionKeyAlertDialog owner;
    public final AlertDialog alertDialog;

    public KeyConfirmListener(EncryptionKeyAlertDialog owner, AlertDialog alertDialog) {
        this.owner = owner;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        AppCompatEditText encryptionKeyEdit = owner.getEncryptionKeyEdit();
        // With no field, String.valueOf yields the text "null", which has length 4 and so fails
        // both checks below.
        String keyText = String.valueOf(encryptionKeyEdit == null ? null : encryptionKeyEdit.getText());
        if (keyText.length() == 0) {
            // An empty connection id skips the background delete, but the dialog still closes.
            if (!Intrinsics.areEqual(owner.getConnectionId(), "")) {
                BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, continuation) -> new DeleteEncryptionKeyTask(owner).deleteEncryptionKey(continuation));
            }
            alertDialog.dismiss();
            return;
        }
        // A key is accepted only as base64 text of exactly this length
        if (keyText.length() == 556) {
            // Text of the right length that fails the base64 check falls through to the error
            // below and leaves the dialog open.
            if (CoreServiceSingleton.getInstance().getRemoteControlBridge().validateBase64(keyText)) {
                if (!Intrinsics.areEqual(owner.getConnectionId(), "")) {
                    BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, continuation) -> new StoreEncryptionKeyTask(owner, keyText).storeEncryptionKey(continuation));
                }
                alertDialog.dismiss();
                return;
            }
        }
        AppCompatEditText keyEdit = owner.getEncryptionKeyEdit();
        if (keyEdit != null) {
            keyEdit.setError("Wrong key");
        }
    }
}
