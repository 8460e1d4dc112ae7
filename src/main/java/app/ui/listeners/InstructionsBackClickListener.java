/*
 * Click listener for the instructions screen that triggers the activity's back press, doing
 * nothing while the fragment has no activity.
 */
package app.ui.listeners;

import android.view.View;

import androidx.activity.ComponentActivity;

import com.bradazo.remotedesktop.fragments.InstructionsFragment;

public final class InstructionsBackClickListener implements View.OnClickListener {
    public final InstructionsFragment owner;

    public InstructionsBackClickListener(InstructionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        ComponentActivity activity = owner.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
