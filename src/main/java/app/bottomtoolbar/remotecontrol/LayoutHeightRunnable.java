/*
 * Runnable that records the toolbar height on the presenter: the measured height of the binding's
 * default layout, or 58 dp converted to pixels when that layout cannot be reached.
 */
package app.bottomtoolbar.remotecontrol;

import android.view.ViewGroup;

import app.core.CoreServiceSingleton;
import app.ui.binding.RemoteControlBinding;

import java.util.Objects;

public final class LayoutHeightRunnable implements Runnable {
    public final RemoteControlPresenter owner;

    public LayoutHeightRunnable(RemoteControlPresenter owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        RemoteControlPresenter owner = this.owner;
        RemoteControlBinding remoteControlBinding = owner.getBinding();
        Integer height = null;
        if (remoteControlBinding != null) {
            ViewGroup container = remoteControlBinding.defaultLayout;
            if (container != null) {
                height = container.getHeight();
            }
        }
        int toolbarHeight;
        // Only a missing binding or layout triggers the 58 dp fallback; a layout not yet measured
        // reports 0, and that 0 is stored as it is.
        if (height == null) {
            CoreServiceSingleton coreServiceSingleton = CoreServiceSingleton.getInstance();
            Objects.requireNonNull(coreServiceSingleton);
            toolbarHeight = coreServiceSingleton.dpToPx(58);
        } else {
            toolbarHeight = height;
        }
        owner.setToolbarHeight(toolbarHeight);
    }
}
