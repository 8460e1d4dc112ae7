package app.ui.filepick;

import android.content.Intent;
import android.view.View;

import h.n.c.m_2;
import h.n.c.n;

import java.util.concurrent.atomic.AtomicReference;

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

        h.a.e.f.d contract = new h.a.e.f.d();
        FilePickerResultHandler filePickerResultHandler = new FilePickerResultHandler(uploadFilesFragment);
        m_2 registryProvider = new m_2(uploadFilesFragment);

        // Registration happens on every click, so this guard runs each time: when n_2 exceeds 1,
        // the click throws instead of opening the picker.
        if (uploadFilesFragment.n_2 > 1) {
            throw new IllegalStateException("Fragment " + uploadFilesFragment + " is attempting to registerForActivityResult after being created. Fragments must call registerForActivityResult() before they are created (i.e. initialization, onAttach(), or onCreate()).");
        }

        AtomicReference atomicReference = new AtomicReference();
        n preAttachedListener = new n(uploadFilesFragment, registryProvider, atomicReference, contract, filePickerResultHandler);
        // When the registration is only queued in g0, the launcher may not be in atomicReference
        // yet, and the null check below then throws.
        if (uploadFilesFragment.n_2 >= 0) {
            preAttachedListener.a();
        } else {
            uploadFilesFragment.g0.add(preAttachedListener);
        }

        // A missing launcher ends the click with an exception rather than silently doing nothing.
        h.a.e.c launcher = (h.a.e.c) atomicReference.get();
        if (launcher == null) {
            throw new IllegalStateException("Operation cannot be started before fragment is in created state");
        }
        launcher.a(intent, null);
    }
}
