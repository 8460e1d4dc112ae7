package app.dialog.alert;

import android.view.View;

import app.core.CoreServiceSingleton;
import app.cursor2.CoroutineLauncher;

import h.b.c.f;
import h.b.h.m_2;

import k.a.j0;
import k.a.u0;

import kotlin.jvm.internal.Intrinsics;

public final class KeyConfirmListener implements View.OnClickListener {
    public final EncryptionKeyAlertDialog owner;
    public final f alertDialog;

    public KeyConfirmListener(EncryptionKeyAlertDialog encryptionKeyAlertDialog, f dialog) {
        this.owner = encryptionKeyAlertDialog;
        this.alertDialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        EncryptionKeyAlertDialog encryptionKeyAlertDialog = this.owner;
        f dialog = this.alertDialog;
        m_2 encryptionKeyEdit = encryptionKeyAlertDialog.encryptionKeyEdit;
        // A missing field gives the text "null", which fails the checks below and shows the error.
        String keyText = String.valueOf(encryptionKeyEdit == null ? null : encryptionKeyEdit.getText());
        // Empty input removes the stored key, and the dialog closes even without a connection id.
        if (keyText.length() == 0) {
            if (!Intrinsics.areEqual(encryptionKeyAlertDialog.connectionId, "")) {
                CoroutineLauncher.launch(u0.m, j0.c, null, new DeleteEncryptionKeyTask(encryptionKeyAlertDialog, null), 2, null);
            }
            dialog.dismiss();
            return;
        }
        // A key is accepted only as base64 text of exactly this length
        if (keyText.length() == 556) {
            CoreServiceSingleton coreServiceSingleton = CoreServiceSingleton.INSTANCE;
            if (coreServiceSingleton.getKeyValidator().validateBase64(keyText)) {
                if (!Intrinsics.areEqual(encryptionKeyAlertDialog.connectionId, "")) {
                    // The store task is launched only for a known connection, and the dialog
                    // closes right after the launch call.
                    CoroutineLauncher.launch(u0.m, j0.c, null, new StoreEncryptionKeyTask(encryptionKeyAlertDialog, keyText, null), 2, null);
                }
                dialog.dismiss();
                return;
            }
        }
        // Any other input keeps the dialog open with an error on the field.
        m_2 keyEdit = encryptionKeyAlertDialog.encryptionKeyEdit;
        if (keyEdit != null) {
            keyEdit.setError("Wrong key");
        }
    }
}
