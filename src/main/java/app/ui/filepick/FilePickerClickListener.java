package app.ui.filepick;

import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles file picker button clicks in UploadFilesFragment.
 * Registers an activity-result launcher on the fragment and launches a GET_CONTENT intent with it.
 * 
 * @param fragment The UploadFilesFragment that opens the file picker
 */
public final class FilePickerClickListener implements View.OnClickListener {
    public final /* synthetic */ UploadFilesFragment fragment;

    public FilePickerClickListener(UploadFilesFragment uploadFilesFragment) {
        this.fragment = uploadFilesFragment;
    }

    @Override
    public final void onClick(View view) {
        UploadFilesFragment uploadFilesFragment = this.fragment;
        int initialTabIndex = UploadFilesFragment.INITIAL_TAB_INDEX;
        Intrinsics.checkNotNullParameter(uploadFilesFragment, "this$0");
        Intent intent = new Intent().setType("*/*").setAction(Intent.ACTION_GET_CONTENT);
        Intrinsics.checkNotNullExpressionValue(intent , "Intent()\n                    .setType(\"*/*\")\n                    .setAction(Intent.ACTION_GET_CONTENT)");

        FilePickerResultHandler filePickerResultHandler = new FilePickerResultHandler(uploadFilesFragment);
        // Registration happens on every click, so once the fragment is past CREATED the click
        // throws instead of opening the picker.
        ActivityResultLauncher<Intent> launcher = uploadFilesFragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), filePickerResultHandler);
        launcher.launch(intent);
    }
}
