/*
 * Saves the address book form as a new contact when its save button is clicked. It reads the ID,
 * name, comment, encryption switch and key fields and validates them through the presenter. It
 * fills gaps from the presenter's history model, builds a ZalteZaModel and writes it on a
 * background coroutine. The activity finishes when the form is empty or once the save has started;
 * a failed check keeps it open.
 */
package app.addressbook;

import android.text.Editable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.textfield.TextInputEditText;
import com.bradazo.remotedesktop.R;
import com.bradazo.remotedesktop.activity.AddressBookActivity;
import com.bradazo.remotedesktop.configs.SystemId;
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel;

import java.util.Date;

import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

public final class SaveConnectionListener implements View.OnClickListener {

    public final AddressBookActivity activity;

    public SaveConnectionListener(final AddressBookActivity addressBookActivity) {
        this.activity = addressBookActivity;
    }

    @Override
    public final void onClick(final View view) {
        final AddressBookActivity activity = this.activity;
        final AddressBookPresenter presenter = activity.presenter;
        final TextInputEditText computerIdField = activity.binding.textInputComputerId;
        final AppCompatEditText contactNameField = activity.binding.textInputContactName;
        final AppCompatEditText commentField = activity.binding.textInputComment;
        final CompoundButton useEncryptionSwitch = activity.binding.switchUseEncryption;
        // The key field is looked up inside the advanced view and may be null, and the checks
        // below allow for that.
        final View advancedView = activity.getAdvancedView();
        final EditText encryptionKeyField = advancedView.findViewById(R.id.editTextEncryptionKey);
        final CharSequence computerIdText = computerIdField.getText();
        boolean shouldFinish = false;
        // The labelled block lets the empty-form case leave early with shouldFinish set, skipping
        // all validation.
        checks: {
            // An empty form closes the screen without saving anything.
            if (computerIdText.length() == 0) {
                final CharSequence contactNameText = contactNameField.getText();
                if (contactNameText.length() == 0) {
                    final CharSequence commentText = commentField.getText();
                    if (commentText.length() == 0 && !useEncryptionSwitch.isChecked()) {
                        shouldFinish = true;
                        break checks;
                    }
                }
            }
            // An ID that fails validation gets an error on its field, and the screen stays open
            // without saving.
            if (!presenter.validateComputerId(computerIdField)) {
                computerIdField.setError("Wrong ID");
            }
            else {
                // The key is validated only when encryption is on and the key field exists, so a
                // missing field passes. A key that fails leaves the screen open, and this method
                // sets no error for it.
                if (!useEncryptionSwitch.isChecked() || encryptionKeyField == null || presenter.validateKey(encryptionKeyField)) {
                    String encryptionKey;
                    // With encryption off, the key already stored in the history model is kept, or
                    // an empty string is used when there is none. Switching encryption off
                    // therefore does not erase a stored key.
                    if (!useEncryptionSwitch.isChecked()) {
                        final ZalteZaModel historyModel = presenter.getHistoryModel();
                        if (historyModel != null) {
                            encryptionKey = historyModel.getEncryptionKey();
                            if (encryptionKey == null) {
                                encryptionKey = "";
                            }
                        }
                        else {
                            encryptionKey = "";
                        }
                    }
                    else {
                        Editable keyText;
                        if (encryptionKeyField == null) {
                            keyText = null;
                        }
                        else {
                            keyText = encryptionKeyField.getText();
                        }
                        if (keyText != null) {
                            encryptionKey = keyText.toString();
                            if (encryptionKey == null) {
                                encryptionKey = "";
                            }
                        }
                        else {
                            encryptionKey = "";
                        }
                    }
                    // Every space is removed from the ID; for example, 123 456 789 becomes
                    // 123456789.
                    final String computerId = StringsKt.replace(computerIdField.getText().toString(), " ", "", true);
                    final String contactName = contactNameField.getText().toString();
                    final ZalteZaModel existingModel = presenter.getHistoryModel();
                    SystemId systemId;
                    if (existingModel == null) {
                        systemId = null;
                    }
                    else {
                        systemId = existingModel.getSystemId();
                    }
                    // Without a history model, the system ID is Unknown and the date below is new
                    // Date(0), the epoch, so a new contact still gets non-null values.
                    final SystemId systemIdOrUnknown = systemId == null ? SystemId.Unknown : systemId;
                    Date date;
                    if (existingModel == null) {
                        date = null;
                    }
                    else {
                        date = existingModel.getLastConnectionDate();
                    }
                    final Date lastConnectionDate = date == null ? new Date(0L) : date;
                    final boolean encryptionOn = useEncryptionSwitch.isChecked();
                    final String comment = commentField.getText().toString();
                    // A comment that is empty or only whitespace, such as three spaces, is saved
                    // as null.
                    final String commentOrNull = StringsKt.isBlank(comment) ? null : comment;
                    final ZalteZaModel model = new ZalteZaModel(computerId, contactName, systemIdOrUnknown,
                            lastConnectionDate, encryptionOn, encryptionKey, commentOrNull, true);
                    final GlobalScope globalScope = GlobalScope.INSTANCE;
                    // The save runs in GlobalScope on the IO dispatcher, so it is not tied to the
                    // activity and continues after finish. finish does not wait for it to
                    // complete.
                    BuildersKt.launch(globalScope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new SaveNewContactLambda(model));
                    shouldFinish = true;
                }
            }
        }
        if (shouldFinish) {
            activity.finish();
        }
    }
}
