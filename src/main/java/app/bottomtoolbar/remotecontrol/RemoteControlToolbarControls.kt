package app.bottomtoolbar.remotecontrol

/**
 * Remote control toolbar controls.
 */
interface RemoteControlToolbarControls {
    /**
     * Starts the remote control widget.
     */
    abstract fun start()

    /**
     * Stops the remote control widget.
     */
    abstract fun stop()

    /**
     * Counts one more unread chat message on the widget's badge.
     */
    abstract fun incrementBadge()

    /**
     * Sets the remote control widget enabled state.
     * @param state enabled state.
     */
    abstract fun setEnabledState(state: Boolean)

    /**
     * Checks whether the remote control service active.
     * @return [Boolean] result.
     */
    abstract fun isActive(): Boolean

    /**
     * Sets the remote monitor index.
     * @param index remote monitor index.
     */
    abstract fun setMonitorIndex(index: Int)

    /**
     * Checks whether the remote control connected.
     * @return [Boolean] result.
     */
    abstract fun isConnected(): Boolean
}
