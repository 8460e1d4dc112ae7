/*
 * Click listener that opens the options list dialog, with empty arguments, on the presenter's
 * fragment manager under the "options" tag.
 */
package app.bottomtoolbar.remotecontrol;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.dialog2.OptionListDialog;

import java.util.Objects;

public final class OptionsClickListener implements View.OnClickListener {
    public final BottomToolbarRemoteControlFragment owner;

    public OptionsClickListener(BottomToolbarRemoteControlFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        BottomToolbarRemoteControlFragment owner = this.owner;
        RemoteControlPresenter presenter = owner.getPresenter();
        Objects.requireNonNull(presenter);
        OptionListDialog dialog = new OptionListDialog();
        dialog.setArguments(new Bundle());
        // With no fragment host, requireNonNull throws and the dialog is never shown.
        FragmentManager manager = presenter.getFragmentHost();
        Objects.requireNonNull(manager);
        dialog.show(manager, "options");
    }
}
