package app.dialog.alert;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class CancelClickListener implements View.OnClickListener {
    public final EncryptionKeyAlertDialog owner;
    public final AlertDialog alertDialog;

    public CancelClickListener(EncryptionKeyAlertDialog encryptionKeyAlertDialog, AlertDialog dialog) {
        this.owner = encryptionKeyAlertDialog;
        this.alertDialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        EncryptionKeyAlertDialog encryptionKeyAlertDialog = this.owner;
        AlertDialog dialog = this.alertDialog;
        // The callback is optional, and it is told before the dialog closes.
        EncryptionKeyAlertDialog.Callback callback = encryptionKeyAlertDialog.getCallback();
        if (callback != null) {
            EncryptionKeyAlertDialog.Callback callback2 = callback;
            callback2.onCancelled();
        }
        // The dialog closes whether or not a callback is set.
        dialog.dismiss();
    }
}
