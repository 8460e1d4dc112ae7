package app.dialog.alert;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Closes the insecure request dialog as an accept.
 */
public final class OptionClickListener implements View.OnClickListener {
    public final InsecureRequestDialog owner;
    public final AlertDialog alertDialog;

    public OptionClickListener(InsecureRequestDialog insecureRequestDialog, AlertDialog dialog) {
        this.owner = insecureRequestDialog;
        this.alertDialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        InsecureRequestDialog insecureRequestDialog = this.owner;
        AlertDialog dialog = this.alertDialog;
        // Accept is reported only if a callback is set, but the dialog closes either way.
        InsecureRequestDialog.Callback callback = insecureRequestDialog.getCallback();
        if (callback != null) {
            InsecureRequestDialog.Callback callback2 = callback;
            callback2.onAccept();
        }
        dialog.dismiss();
    }
}
