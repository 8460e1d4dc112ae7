package app.settings.list

/**
 * Which stored setting a SettingsClickListener shows on its row's switch.
 */
enum class SettingsClickType {
    MuteSpeakerRemoteControlClickListener,
    MuteMicJoiningClickListener
}
