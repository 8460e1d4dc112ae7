/*
 * Copies the "encryption_key_string" argument of the key dialog into its key field when run.
 */
package app.dialog.alert;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class KeyRestorer implements Runnable {
    public final EncryptionKeyAlertDialog owner;

    public KeyRestorer(EncryptionKeyAlertDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        String key;
        Bundle bundle = owner.getArguments();
        // Missing arguments and a missing entry both become an empty string, and an empty key
        // leaves the field as it is.
        if (bundle == null || (key = bundle.getString("encryption_key_string")) == null) {
            key = "";
        }
        if (!Intrinsics.areEqual(key, "")) {
            EditText encryptionKeyEdit = owner.getEncryptionKeyEdit();
            if (encryptionKeyEdit != null) {
                // EDITABLE keeps the restored text editable in the field.
                encryptionKeyEdit.setText(key, TextView.BufferType.EDITABLE);
            }
        }
    }
}
