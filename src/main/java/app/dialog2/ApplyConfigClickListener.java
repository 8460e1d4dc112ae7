/*
 * Handles the apply button of the screen configuration sheet: it passes the owner's configuration
 * JSON to the client control bridge taken from the core service singleton, then closes the sheet.
 */
package app.dialog2;

import android.view.View;

import app.core.CoreServiceSingleton;

import com.bradazo.remotedesktop.bridge.clientControl.ClientControlBridge;

import org.json.JSONObject;

public final class ApplyConfigClickListener implements View.OnClickListener {
    public final ScreenConfigBottomSheetDialog owner;

    public ApplyConfigClickListener(ScreenConfigBottomSheetDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        ClientControlBridge bridge = CoreServiceSingleton.getInstance().getClientControlBridge();
        // This JSON holds the flags that the check box listeners have written into it.
        JSONObject screenConfig = owner.getScreenConfigJson();
        bridge.changeScreenConfig(screenConfig);
        // dismiss runs only after the config has been handed to the bridge.
        owner.dismiss();
    }
}
