/*
 * Check box listener that stores its checked state under "DrawCursor" in the owner's screen
 * configuration JSON, then asks the owner to refresh its apply button.
 */
package app.dialog2;

import android.widget.CompoundButton;

import org.json.JSONObject;

public final class CursorCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ScreenConfigBottomSheetDialog owner;

    public CursorCheckListener(ScreenConfigBottomSheetDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        try {
            JSONObject screenConfig = owner.getScreenConfigJson();
            screenConfig.put("DrawCursor", isChecked);
            owner.updateApplyButton();
        } catch (Throwable thrown) {
            // JSONObject.put declares JSONException; rethrow passes it on unchanged and unchecked.
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
