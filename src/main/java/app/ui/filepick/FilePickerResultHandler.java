package app.ui.filepick;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Receives the GET_CONTENT result of UploadFilesFragment and queues the picked file for upload.
 *
 * @param fragment The UploadFilesFragment that opened the file picker
 */
public final class FilePickerResultHandler implements ActivityResultCallback<ActivityResult> {
    public final UploadFilesFragment fragment;

    public FilePickerResultHandler(UploadFilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        // A cancelled pick, or a result without a Uri, queues nothing.
        if (result.getResultCode() != Activity.RESULT_OK || data == null) {
            return;
        }
        Uri uri = data.getData();
        if (uri != null) {
            fragment.getQueueFragment().addUpload(uri);
        }
    }
}
