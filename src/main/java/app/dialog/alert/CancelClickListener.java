/*
 * Handles a click on the encryption key alert's cancel button: it reports cancellation to the
 * owner's callback, if one is set, then closes the alert.
 */
package app.dialog.alert;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class CancelClickListener implements View.OnClickListener {
    public final EncryptionKeyAlertDialog owner;
    public final AlertDialog alertDialog;

    public CancelClickListener(EncryptionKeyAlertDialog owner, AlertDialog alertDialog) {
        this.owner = owner;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        EncryptionKeyAlertDialog.Callback callback = owner.getCallback();
        if (callback != null) {
            callback.onCancelled();
        }
        // The alert closes even when no callback is set.
        alertDialog.dismiss();
    }
}
