/*
 * Callbacks a toolbar host implements; the presenter here calls only onMicChanged.
 */
package app.meeting.toolbar

interface ToolbarCallback {
    fun setControlState(controlState: Boolean)
    fun onShowMenu()
    fun onPeopleClicked()
    fun onMicChanged(micEnabled: Boolean)
}
