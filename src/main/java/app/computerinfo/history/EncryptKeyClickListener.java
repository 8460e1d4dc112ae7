/*
 * Opens the encryption key dialog as a child of the computer info fragment and passes it the
 * current model's connection id and key as arguments. Missing values become empty strings, so both
 * arguments are always present in the bundle.
 */
package app.computerinfo.history;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel;
import com.bradazo.remotedesktop.fragments.computerInfoFragment.ComputerInfoFragment;

import app.dialog.alert.EncryptionKeyAlertDialog;

public final class EncryptKeyClickListener implements View.OnClickListener {

    public final ComputerInfoFragment fragment;

    public EncryptKeyClickListener(ComputerInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        ZalteZaModel historyModel = fragment.getCurrentModel();
        String key = "";
        String connectionId;
        // The assignment inside the condition fills connectionId only when the model exists; a
        // null model or a null id falls back to an empty string.
        if (historyModel == null || (connectionId = historyModel.getConnectionId()) == null) {
            connectionId = "";
        }
        if (historyModel != null) {
            String encryptionKey = historyModel.getEncryptionKey();
            if (encryptionKey != null) {
                key = encryptionKey;
            }
        }
        EncryptionKeyAlertDialog dialog = new EncryptionKeyAlertDialog();
        Bundle bundle = new Bundle();
        bundle.putString("connection_id", connectionId);
        bundle.putString("encryption_key_string", key);
        dialog.setArguments(bundle);
        FragmentManager fragmentManager = fragment.getChildFragmentManager();
        // Using the child fragment manager scopes the dialog to this fragment, and the tag
        // identifies it within that manager.
        dialog.show(fragmentManager, "encrypt_key_fragment");
    }
}
