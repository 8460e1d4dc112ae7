package app.dialog.alert;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Closes the insecure request dialog as a decline.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final InsecureRequestDialog owner;
    public final AlertDialog alertDialog;

    public ActionClickListener(InsecureRequestDialog insecureRequestDialog, AlertDialog dialog) {
        this.owner = insecureRequestDialog;
        this.alertDialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        InsecureRequestDialog insecureRequestDialog = this.owner;
        AlertDialog dialog = this.alertDialog;
        // Decline is reported only if a callback is set, but the dialog closes either way.
        InsecureRequestDialog.Callback callback = insecureRequestDialog.getCallback();
        if (callback != null) {
            InsecureRequestDialog.Callback callback2 = callback;
            callback2.onDecline();
        }
        dialog.dismiss();
    }
}
