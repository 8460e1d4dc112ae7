package app.bottomtoolbar.remotecontrol

/**
 * Interface for the remote control presenter events forwarding.
 */
interface RemoteControlPresenterActions {

    /**
     * On show menu event handler.
     */
    fun onShowMenu()

    /**
     * On set control state.
     * @param state remote control state.
     */
    fun setControlState(state: Boolean)

    /**
     * On control menu select handler.
     */
    fun onControl()

    /**
     * On keyboard menu select handler.
     */
    fun onKeyboard()

    /**
     * On screen menu select handler.
     */
    fun onScreen()

    /**
     * On sound menu select handler.
     */
    fun onSound()

    /**
     * On more menu select handler.
     */
    fun onMore()
}
