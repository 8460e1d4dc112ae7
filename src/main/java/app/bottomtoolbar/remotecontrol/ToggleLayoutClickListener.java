/*
 * Click listener that, while the toolbar is collapsed, animates the show-layout view's Y to a
 * point derived from the toolbar height. It then rotates the arrows, clears the collapsed flag and
 * calls onSound.
 */
package app.bottomtoolbar.remotecontrol;

import android.animation.Animator;
import android.view.View;

import app.ui.binding.RemoteControlBinding;

public final class ToggleLayoutClickListener implements View.OnClickListener {
    public final BottomToolbarRemoteControlFragment owner;

    public ToggleLayoutClickListener(BottomToolbarRemoteControlFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        BottomToolbarRemoteControlFragment owner = this.owner;
        RemoteControlPresenter presenter = owner.getPresenter();
        // When not collapsed, or with no binding, the click does nothing, not even the listener
        // call.
        if (presenter.getCollapsed()) {
            RemoteControlBinding binding = presenter.getBinding();
            if (binding != null) {
                float beginY = binding.showLayout.getY();
                // The target is toolbarHeight × collapsedRatio; a 116 px toolbar with ratio 0.5
                // ends at Y 58.
                float endY = presenter.getToolbarHeight() * presenter.getCollapsedRatio();
                Animator animateLayoutY = presenter.animateY(binding.showLayout, beginY, endY);
                animateLayoutY.addListener(new LayoutResetListener(binding, presenter));
                presenter.rotateArrows(true);
                presenter.setCollapsed(false);
                RemoteControlPresenterActions listener = presenter.getListener();
                if (listener != null) {
                    listener.onSound();
                }
            }
        }
    }
}
