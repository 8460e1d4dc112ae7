package app.ui.filepick;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Tab configuration strategy bound to an UploadFilesFragment.
 * 
 * @param fragment The UploadFilesFragment containing the tabs
 */
public final class UploadTabSelectedListener implements TabLayoutMediator.TabConfigurationStrategy {
    /**
     * Holds the fragment only; the tab titles follow the pager positions.
     */
    public final UploadFilesFragment fragment;

    public UploadTabSelectedListener(UploadFilesFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Position 0 is the queue page; every other position is the journal.
     */
    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        tab.setText(position == 0 ? "Queue" : "Journal");
    }
}
