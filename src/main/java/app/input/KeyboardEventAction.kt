/*
 * Forwards each key code and its down or up state to the remote control bridge.
 */
package app.input

import app.core.CoreServiceSingleton as Singleton

object KeyboardEventAction : (Int, Boolean) -> Unit {
    override fun invoke(keyCode: Int, isDown: Boolean) {
        Singleton.instance.remoteControlBridge.keyboardEvent(keyCode, isDown)
    }
}
