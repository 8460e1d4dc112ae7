package app.settings.list;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.CompoundButton;

import com.bradazo.remotedesktop.R;
import com.bradazo.remotedesktop.fragments.settingsFragment.SettingsFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles microphone mute state changes in settings.
 * Saves the mute state to SharedPreferences and refreshes the default item UI.
 * 
 * @param fragment The SettingsFragment managing microphone mute settings
 */
public final class MuteMicCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsFragment fragment;

    public MuteMicCheckListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton , boolean isChecked) {
        SharedPreferences sharedPreferences = fragment.getPreferences();
        // Without preferences nothing is saved or logged, yet refreshDefaultItem still runs with
        // the new state.
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Intrinsics.checkNotNullExpressionValue(editor, "editor");
            // This log line appears only when preferences exist, so its absence can mean the value
            // was never saved.
            Log.d("SettingsFragment" , "mute_mic set " + Boolean.valueOf(isChecked));
            editor.putBoolean(fragment.getString(R.string.preferences_switch_mute_mic_key), isChecked);
            // apply() returns before the write reaches disk and reports no failure.
            editor.apply();
        }
        fragment.refreshDefaultItem(isChecked , true);
    }
}
