/*
 * Keeps the connect screen in step with navigation. On each destination change it matches the
 * destination's label against the controller's labels in a fixed order, and the first match
 * decides what happens. The remote-control and meeting destinations set the controller's mode and
 * reuse one shared EditText for the ID, giving it an 11-character limit and that mode's saved text
 * and hint. Those two branches then set bar visibility and refresh the toolbar. Other known
 * destinations go through openDestination, and each branch leaves a flag that decides whether the
 * up arrow shows.
 */
package app.addressbook;

import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import com.bradazo.remotedesktop.R;
import com.bradazo.remotedesktop.bridge.clientControl.ClientControlBridge;

import kotlin.jvm.internal.Intrinsics;

public final class DestinationChangedListener implements NavController.OnDestinationChangedListener {

    public final ConnectController controller;

    public DestinationChangedListener(final ConnectController connectController) {
        this.controller = connectController;
    }

    @Override
    public final void onDestinationChanged(final NavController navController, final NavDestination destination, final Bundle bundle) {
        final ConnectController controller = this.controller;
        // getLabel may return null, in which case the concatenation logs the word null.
        Log.d("Navigation", "label = " + destination.getLabel());
        // The typed ID is kept before the action bar check, so it is kept even when there is no
        // action bar. Everything after that is skipped without one.
        controller.resetMode();
        final AppCompatActivity activity = controller.activity;
        if (activity != null) {
            final ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                // Intrinsics.areEqual compares with equals and treats two nulls as equal, so a
                // destination without a label matches any controller label that is also null.
                final boolean isRemoteControl = Intrinsics.areEqual(destination.getLabel(), controller.getRemoteControlLabel());
                // Starts true and is cleared in most branches. Only computer info, third party,
                // about third party and end user license leave it true and show the up arrow.
                boolean showActionBarOption = true;
                if (isRemoteControl) {
                    // The mode field records which tab is active; the meeting branch sets MEETING
                    // at the same point.
                    controller.mode = ClientControlBridge.ConnectionMode.REMOTE_CONTROL;
                    showActionBarOption = false;
                    // controller.activity is read again before each of the three field updates.
                    // Each update is skipped on its own when the activity is null, and the field
                    // is looked up by ID every time.
                    final AppCompatActivity filterActivity = controller.activity;
                    if (filterActivity != null) {
                        ((EditText) filterActivity.findViewById(R.id.editTextTabLayout)).setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
                    }
                    // The field shows the remote-control text kept on the controller, so returning
                    // to this tab restores what it last held.
                    final AppCompatActivity textActivity = controller.activity;
                    if (textActivity != null) {
                        ((EditText) textActivity.findViewById(R.id.editTextTabLayout)).setText(controller.remoteControlText);
                    }
                    final AppCompatActivity hintActivity = controller.activity;
                    if (hintActivity != null) {
                        ((EditText) hintActivity.findViewById(R.id.editTextTabLayout)).setHint(R.string.remote_control_hint);
                    }
                    // The remote-control bar is shown and the toolbar hidden before updateToolbar
                    // runs, so it runs with both flags already set.
                    controller.setRemoteControlVisible(true);
                    controller.setToolbarVisible(false);
                    controller.updateToolbar();
                }
                else if (Intrinsics.areEqual(destination.getLabel(), controller.getMeetingLabel())) {
                    controller.mode = ClientControlBridge.ConnectionMode.MEETING;
                    showActionBarOption = false;
                    final AppCompatActivity filterActivity = controller.activity;
                    if (filterActivity != null) {
                        ((EditText) filterActivity.findViewById(R.id.editTextTabLayout)).setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
                    }
                    final AppCompatActivity textActivity = controller.activity;
                    if (textActivity != null) {
                        ((EditText) textActivity.findViewById(R.id.editTextTabLayout)).setText(controller.meetingText);
                    }
                    final AppCompatActivity hintActivity = controller.activity;
                    if (hintActivity != null) {
                        ((EditText) hintActivity.findViewById(R.id.editTextTabLayout)).setHint(R.string.meeting_hint);
                    }
                    // The meeting tab hides the remote-control bar that the remote-control branch
                    // shows; the other steps match that branch.
                    controller.setRemoteControlVisible(false);
                    controller.setToolbarVisible(false);
                    controller.updateToolbar();
                }
                else if (Intrinsics.areEqual(destination.getLabel(), controller.instructionsLabel.getValue())) {
                    // Instructions passes false twice to openDestination and also turns the up
                    // arrow off.
                    controller.openDestination(false, false);
                    showActionBarOption = false;
                }
                else if (Intrinsics.areEqual(destination.getLabel(), controller.computerInfoLabel.getValue())) {
                    // Computer info is the only destination that passes true as the last argument:
                    // the ID bar of its remote-control tab stays.
                    controller.openDestination(false, true);
                }
                else if (Intrinsics.areEqual(destination.getLabel(), controller.thirdPartyLabel.getValue())) {
                    controller.openDestination(false, false);
                }
                else if (Intrinsics.areEqual(destination.getLabel(), controller.aboutThirdPartyLabel.getValue())) {
                    controller.openDestination(false, false);
                }
                else if (Intrinsics.areEqual(destination.getLabel(), controller.endUserLicenseLabel.getValue())) {
                    controller.openDestination(false, false);
                }
                else if (Intrinsics.areEqual(destination.getLabel(), controller.optionsLabel.getValue())) {
                    // A tab's first screen has nothing to go up to.
                    controller.openDestination(false, false);
                    showActionBarOption = false;
                }
                else if (Intrinsics.areEqual(destination.getLabel(), controller.addressBookLabel.getValue())) {
                    controller.openDestination(false, false);
                    showActionBarOption = false;
                }
                else {
                    // Destinations that match no label pass false to setDisplayHomeAsUpEnabled, as
                    // do remote control, meeting, instructions, options and address book.
                    showActionBarOption = false;
                }
                // Applied once, after the matching branch, with the flag that branch left.
                actionBar.setDisplayHomeAsUpEnabled(showActionBarOption);
            }
        }
    }
}
