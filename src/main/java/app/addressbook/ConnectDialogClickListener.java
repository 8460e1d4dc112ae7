/*
 * Starts a connection through the controller for the computer ID this listener was created with.
 * The button index is not looked at, so any dialog button wired to it connects.
 */
package app.addressbook;

import android.content.DialogInterface;

import com.bradazo.remotedesktop.configs.ConnectionParameters;
import com.bradazo.remotedesktop.configs.InvitationType;

public final class ConnectDialogClickListener implements DialogInterface.OnClickListener {

    public final ConnectController controller;

    public final String id;

    public ConnectDialogClickListener(final ConnectController connectController, final String id) {
        this.controller = connectController;
        this.id = id;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final ConnectController controller = this.controller;
        // The ID is fixed at construction, so the connection uses the value given when the dialog
        // was built.
        final String id = this.id;
        // Only the ID is supplied. Every other connection parameter is given its default value.
        controller.connect(new ConnectionParameters(id, "", "", false, true, false, false, false, true, InvitationType.Invitation, ""));
    }
}
