/*
 * Receives the URI chosen in a picker and passes it, unchecked, to a ContactsLoadCoroutine for the
 * address book activity.
 */
package app.addressbook;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import com.bradazo.remotedesktop.activity.AddressBookActivity;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class ImagePickedListener implements ActivityResultCallback<Uri> {

    public final AddressBookActivity activity;

    public ImagePickedListener(final AddressBookActivity addressBookActivity) {
        this.activity = addressBookActivity;
    }

    @Override
    public final void onActivityResult(final Uri uri) {
        final AddressBookActivity addressBookActivity = this.activity;
        LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(addressBookActivity);
        // The work runs on the IO dispatcher in the activity's lifecycle scope, so it is cancelled
        // when the activity is destroyed.
        BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new ContactsLoadCoroutine(addressBookActivity, uri));
    }
}
