package app.dialog.alert;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Restores the key kept in the owner's bundle into its key field.
 */
public final class KeyRestorer implements Runnable {
    public final EncryptionKeyAlertDialog owner;

    public KeyRestorer(EncryptionKeyAlertDialog encryptionKeyAlertDialog) {
        this.owner = encryptionKeyAlertDialog;
    }

    @Override
    public final void run() {
        String key;
        EncryptionKeyAlertDialog encryptionKeyAlertDialog = this.owner;
        Bundle bundle = encryptionKeyAlertDialog.getArguments();
        // A missing bundle or a missing entry counts as an empty key.
        if (bundle == null || (key = bundle.getString("encryption_key_string")) == null) {
            key = "";
        }
        // An empty key leaves the field unchanged.
        if (!Intrinsics.areEqual(key, "")) {
            EditText encryptionKeyEdit = encryptionKeyAlertDialog.getEncryptionKeyEdit();
            if (encryptionKeyEdit != null) {
                encryptionKeyEdit.setText(key, TextView.BufferType.EDITABLE);
            }
        }
    }
}
