package app.dialog2;

import android.view.View;

import app.core.CoreServiceSingleton;

import com.bradazo.remotedesktop.bridge.clientControl.ClientControlBridge;

import org.json.JSONObject;

public final class ApplyConfigClickListener implements View.OnClickListener {
    public final ScreenConfigBottomSheetDialog owner;

    public ApplyConfigClickListener(ScreenConfigBottomSheetDialog screenConfigBottomSheetDialog) {
        this.owner = screenConfigBottomSheetDialog;
    }

    @Override
    public final void onClick(View view) {
        ScreenConfigBottomSheetDialog screenConfigBottomSheetDialog = this.owner;
        CoreServiceSingleton coreServiceSingleton = CoreServiceSingleton.getInstance();
        ClientControlBridge bridge = coreServiceSingleton.getClientControlBridge();
        // Sends the whole config built up by the checkbox listeners, not just the keys that
        // changed.
        JSONObject screenConfig = screenConfigBottomSheetDialog.getScreenConfigJson();
        bridge.changeScreenConfig(screenConfig);
        // dismiss runs only after the config has been handed to the bridge.
        screenConfigBottomSheetDialog.dismiss();
    }
}
