package app.settings.list

import android.view.View
import com.google.android.material.switchmaterial.SwitchMaterial
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.fragments.settingsFragment.SettingsFragment

/**
 * Used as a SettingsElement clickListener on a switch row. It sets the switch from the stored
 * value before the row gets its change listener, so showing the value writes nothing back.
 * Tapping the row then goes to SwitchToggleClickListener.
 */
class SettingsClickListener public constructor(
    private val type: SettingsClickType,
    private val fragment: SettingsFragment
) : (View) -> Unit {

    override fun invoke(itemView: View) {
        val switchSettings = itemView.findViewById<SwitchMaterial>(R.id.switchSettings) ?: return
        val preferences = fragment.preferences ?: return
        when (type) {
            SettingsClickType.MuteSpeakerRemoteControlClickListener -> {
                val isMuted = preferences.getBoolean(fragment.getString(R.string.preferences_switch_mute_speaker_key), false)
                switchSettings.isChecked = isMuted
                // The row reads the icon after this, so no notify is needed.
                fragment.updateMuteSpeakerIcon(isMuted, false)
            }
            // The mic starts muted unless the user turned that off.
            SettingsClickType.MuteMicJoiningClickListener -> switchSettings.isChecked =
                preferences.getBoolean(fragment.getString(R.string.preferences_switch_mute_mic_key), true)
        }
    }
}
