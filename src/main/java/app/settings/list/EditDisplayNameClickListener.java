package app.settings.list;

import android.os.Bundle;
import android.view.View;

import app.dialog.DisplayNameDialogFragment;
import com.bradazo.remotedesktop.fragments.settingsFragment.SettingsFragment;

/**
 * Handles display name edit dialog in settings.
 * Opens a dialog to edit the display name.
 * 
 * @param fragment The SettingsFragment managing display name settings
 */
public final class EditDisplayNameClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public EditDisplayNameClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Each click builds a fresh dialog and gives it an empty Bundle, so no current name is
        // passed in through these arguments.
        DisplayNameDialogFragment displayNameDialogFragment = new DisplayNameDialogFragment();
        displayNameDialogFragment.setArguments(new Bundle());
        displayNameDialogFragment.show(fragment.getChildFragmentManager() , "edit_display_name");
    }
}
