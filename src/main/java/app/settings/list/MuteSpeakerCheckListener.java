package app.settings.list;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.bradazo.remotedesktop.R;
import com.bradazo.remotedesktop.fragments.settingsFragment.SettingsFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles speaker mute state changes in settings.
 * Saves the mute state to SharedPreferences and updates the UI icon.
 * 
 * @param fragment The SettingsFragment managing speaker mute settings
 */
public final class MuteSpeakerCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsFragment fragment;

    public MuteSpeakerCheckListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton , boolean isChecked) {
        SharedPreferences sharedPreferences = fragment.getPreferences();
        // Without preferences the state is not saved, yet the icon below still updates, so the UI
        // can show a value that was never persisted.
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Intrinsics.checkNotNullExpressionValue(editor, "editor");
            editor.putBoolean(fragment.getString(R.string.preferences_switch_mute_speaker_key), isChecked);
            // apply() writes asynchronously and reports no failure; the icon update does not wait
            // for it.
            editor.apply();
        }
        fragment.updateMuteSpeakerIcon(isChecked , true);
    }
}
