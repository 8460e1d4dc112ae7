/*
 * Runnable that animates a ConstraintLayout in: it fades the layout to full opacity and sets its
 * translationY target from the host activity's bottom navigation view. It takes both the activity
 * and the duration from the ConnectController.
 */
package app.addressbook;

import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.bradazo.remotedesktop.R;

public final class SlideInLayoutRunnable implements Runnable {
    public final ConstraintLayout layout;
    public final ConnectController owner;

    public SlideInLayoutRunnable(ConstraintLayout layout, ConnectController owner) {
        this.layout = layout;
        this.owner = owner;
    }

    @Override
    public final void run() {
        ConstraintLayout layout = this.layout;
        ConnectController owner = this.owner;
        ViewPropertyAnimator animator = layout.animate();
        AppCompatActivity activity = owner.activity;
        FrameLayout bottomNavigation;
        // With no activity, or when the navigation view is not found, the translation target falls
        // back to 0.
        if (activity == null) {
            bottomNavigation = null;
        } else {
            bottomNavigation = (BottomNavigationView) activity.findViewById(R.id.bottomNavigationView);
        }
        animator.translationY(bottomNavigation == null ? 0.0f : bottomNavigation.getX()).alpha(1.0f).setDuration(owner.animationDuration);
    }
}
