/*
 * Handles the accept button of the insecure-request alert: it reports acceptance to the owner's
 * callback, if one is set, then closes the alert.
 */
package app.dialog.alert;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class OptionClickListener implements View.OnClickListener {
    public final InsecureRequestDialog owner;
    public final AlertDialog alertDialog;

    public OptionClickListener(InsecureRequestDialog owner, AlertDialog alertDialog) {
        this.owner = owner;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        InsecureRequestDialog.Callback callback = owner.getCallback();
        if (callback != null) {
            callback.onAccept();
        }
        // The alert closes even when no callback is set.
        alertDialog.dismiss();
    }
}
