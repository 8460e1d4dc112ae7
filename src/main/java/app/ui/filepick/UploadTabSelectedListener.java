package app.ui.filepick;

/**
 * Tab listener bound to an UploadFilesFragment.
 * 
 * @param fragment The UploadFilesFragment containing the tabs
 */
public final class UploadTabSelectedListener implements b.c.a.c.d0.d.b_2 {
    /**
     * Holds the fragment only; this class adds no methods of its own.
     */
    public final /* synthetic */ UploadFilesFragment fragment;

    public UploadTabSelectedListener(UploadFilesFragment uploadFilesFragment) {
        this.fragment = uploadFilesFragment;
    }
}
