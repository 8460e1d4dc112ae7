/*
 * Click listener for the monitor button: when no monitor is selected it only plays a reject
 * haptic, and otherwise it opens a dialog listing the remote screens. The monitor count comes from
 * the client control bridge's screen config. It reaches the dialog through its arguments Bundle,
 * and the dialog is shown on the presenter's fragment manager.
 */
package app.bottomtoolbar.remotecontrol;

import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import app.core.CoreServiceSingleton;
import app.dialog2.MonitorListDialog;
import app.ui.binding.RemoteControlBinding;

import com.bradazo.remotedesktop.configs.screenConfig.ScreenConfig;

import java.util.Objects;

public final class MonitorChooseClickListener implements View.OnClickListener {
    public final BottomToolbarRemoteControlFragment owner;

    public MonitorChooseClickListener(BottomToolbarRemoteControlFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        BottomToolbarRemoteControlFragment owner = this.owner;
        RemoteControlPresenter presenter = owner.getPresenter();
        if (!presenter.getMonitorSelected()) {
            RemoteControlBinding remoteControlBinding = presenter.getBinding();
            if (remoteControlBinding != null) {
                LinearLayout monitorButton = remoteControlBinding.screen;
                if (monitorButton != null) {
                    // REJECT marks the click as refused.
                    monitorButton.performHapticFeedback(HapticFeedbackConstants.REJECT);
                }
            }
        } else {
            CoreServiceSingleton coreServiceSingleton = CoreServiceSingleton.getInstance();
            Objects.requireNonNull(coreServiceSingleton);
            ScreenConfig screenConfig = coreServiceSingleton.getClientControlBridge().getScreenConfig();
            // With no screen config yet, no dialog is shown and the click has no visible effect.
            if (screenConfig != null) {
                int monitorsCount = screenConfig.getMonitorsCount();
                MonitorListDialog dialog = new MonitorListDialog();
                Bundle args = new Bundle();
                // The count is stored under the "item_count" key; with two monitors the Bundle
                // holds item_count = 2.
                args.putInt("item_count", monitorsCount);
                dialog.setArguments(args);
                FragmentManager manager = presenter.getFragmentHost();
                // A missing fragment host throws NullPointerException here, before the dialog is
                // shown under the "monitor_choose_dialog" tag.
                Objects.requireNonNull(manager);
                dialog.show(manager, "monitor_choose_dialog");
            }
        }
    }
}
