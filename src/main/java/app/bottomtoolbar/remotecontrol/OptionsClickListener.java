package app.bottomtoolbar.remotecontrol;

import android.os.Bundle;
import android.view.View;

import app.dialog2.OptionListDialog;

import java.util.Objects;

/**
 * Opens the options dialog under the tag "options" through the presenter's fragment manager.
 */
public final class OptionsClickListener implements View.OnClickListener {
    public final BottomToolbarRemoteControlFragment owner;

    public OptionsClickListener(BottomToolbarRemoteControlFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        BottomToolbarRemoteControlFragment owner = this.owner;
        RemoteControlPresenter presenter = owner.getPresenter();
        // Throws unless both the presenter and its fragment manager are set.
        Objects.requireNonNull(presenter);
        OptionListDialog dialog = new OptionListDialog();
        dialog.F0(new Bundle());
        h.n.c.c0 manager = presenter.fragmentManager;
        Objects.requireNonNull(manager);
        dialog.S0(manager, "options");
    }
}
