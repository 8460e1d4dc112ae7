package app.addressbook;

import android.view.View;

import com.bradazo.remotedesktop.activity.AddressBookActivity;

/**
 * Opens the file picker for importing.
 */
public final class FilePickClickListener implements View.OnClickListener {

    public final AddressBookActivity activity;

    public FilePickClickListener(final AddressBookActivity addressBookActivity) {
        this.activity = addressBookActivity;
    }

    @Override
    public final void onClick(final View view) {
        final AddressBookActivity addressBookActivity = this.activity;
        addressBookActivity.filePickLauncher.launch("*/*");
    }
}
