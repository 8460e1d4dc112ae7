package app.settings.list;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.dialog.DisplayNameDialogFragment;
import com.bradazo.remotedesktop.fragments.settingsFragment.SettingsFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles display name edit dialog in settings.
 * Opens a dialog to edit the display name.
 * 
 * @param fragment The SettingsFragment managing display name settings
 */
public final class EditDisplayNameClickListener implements View.OnClickListener {
    public final /* synthetic */ SettingsFragment fragment;

    public EditDisplayNameClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(View view) {
        Fragment hostFragment = this.fragment;
        Intrinsics.checkNotNullParameter(hostFragment, "this$0");
        // Each click builds a fresh dialog and gives it an empty Bundle, so no current name is
        // passed in through these arguments.
        DisplayNameDialogFragment displayNameDialogFragment = new DisplayNameDialogFragment();
        displayNameDialogFragment.setArguments(new Bundle());
        displayNameDialogFragment.show(hostFragment.getChildFragmentManager() , "edit_display_name");
    }
}
