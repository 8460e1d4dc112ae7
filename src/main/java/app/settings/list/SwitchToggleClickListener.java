package app.settings.list;

import android.view.View;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.bradazo.remotedesktop.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles click events for switch toggle in settings.
 * Toggles the switch state when the setting element is clicked.
 * 
 * @param settingView The setting row that holds the switch
 */
public final class SwitchToggleClickListener implements View.OnClickListener {
    public final View settingView;

    public SwitchToggleClickListener(View settingView) {
        this.settingView = settingView;
    }

    @Override
    public final void onClick(View view) {
        Intrinsics.checkNotNullParameter(settingView, "$settingElement");
        // The row must contain R.id.switchSettings, or this call on null throws. setChecked fires
        // any change listener on the switch, so a row click acts like tapping it.
        SwitchMaterial switchMaterial = settingView.findViewById(R.id.switchSettings);
        switchMaterial.setChecked(!switchMaterial.isChecked());
    }
}
