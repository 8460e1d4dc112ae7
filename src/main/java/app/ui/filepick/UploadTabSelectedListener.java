package app.ui.filepick;

import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Tab configuration strategy bound to an UploadFilesFragment.
 * 
 * @param fragment The UploadFilesFragment containing the tabs
 */
public final class UploadTabSelectedListener implements TabLayoutMediator.TabConfigurationStrategy {
    /**
     * Holds the fragment only; this class adds no methods of its own.
     */
    public final /* synthetic */ UploadFilesFragment fragment;

    public UploadTabSelectedListener(UploadFilesFragment uploadFilesFragment) {
        this.fragment = uploadFilesFragment;
    }
}
