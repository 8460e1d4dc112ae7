/*
 * Slides a layout down and fades it out, using the controller's animation duration. The vertical
 * offset is the bottom navigation view's X position plus the layout's height. It is 0 when the
 * controller has no activity or the view is missing. For example, an X of 0 and a height of 120
 * give an offset of 120.
 */
package app.addressbook;

import android.view.ViewPropertyAnimator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.bradazo.remotedesktop.R;

public final class SlideOutRunnable implements Runnable {

    public final ConstraintLayout layout;

    public final ConnectController controller;

    public SlideOutRunnable(final ConstraintLayout constraintLayout, final ConnectController connectController) {
        this.layout = constraintLayout;
        this.controller = connectController;
    }

    @Override
    public final void run() {
        final ConstraintLayout layout = this.layout;
        final ConnectController controller = this.controller;
        ViewPropertyAnimator viewPropertyAnimator = layout.animate();
        final AppCompatActivity activity = controller.activity;
        Float value = null;
        if (activity != null) {
            final BottomNavigationView bottomNavigationView = activity.findViewById(R.id.bottomNavigationView);
            if (bottomNavigationView != null) {
                value = bottomNavigationView.getX();
            }
        }
        viewPropertyAnimator = viewPropertyAnimator.translationY(value == null ? 0.0f : value + layout.getHeight()).alpha(0.0f);
        // The duration is set after the targets but in the same run, and a ViewPropertyAnimator
        // starts on its own at the next frame, so the duration still applies.
        viewPropertyAnimator.setDuration(controller.animationDuration);
    }
}
