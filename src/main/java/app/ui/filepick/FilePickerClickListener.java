package app.ui.filepick;

import android.content.Intent;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles file picker button clicks in UploadFilesFragment.
 * Launches a GET_CONTENT intent with the fragment's activity-result launcher.
 * 
 * @param fragment The UploadFilesFragment that opens the file picker
 */
public final class FilePickerClickListener implements View.OnClickListener {
    public final UploadFilesFragment fragment;

    public FilePickerClickListener(UploadFilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent().setType("*/*").setAction(Intent.ACTION_GET_CONTENT);
        Intrinsics.checkNotNullExpressionValue(intent , "Intent()\n                    .setType(\"*/*\")\n                    .setAction(Intent.ACTION_GET_CONTENT)");

        // The launcher is registered when the fragment is created; registering it here, after
        // CREATED, would throw.
        fragment.getFilePickLauncher().launch(intent);
    }
}
