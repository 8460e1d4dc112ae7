/*
 * Handles a click on an insecure-request alert button: it tells the owner's callback, if one is
 * set, that the request was declined, then closes the alert.
 */
package app.dialog.alert;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class ActionClickListener implements View.OnClickListener {
    public final InsecureRequestDialog owner;
    public final AlertDialog alertDialog;

    public ActionClickListener(InsecureRequestDialog owner, AlertDialog alertDialog) {
        this.owner = owner;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        InsecureRequestDialog.Callback callback = owner.getCallback();
        if (callback != null) {
            callback.onDecline();
        }
        // The alert closes whether or not a callback was set.
        alertDialog.dismiss();
    }
}
