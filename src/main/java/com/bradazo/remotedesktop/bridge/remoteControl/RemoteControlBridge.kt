/*
 * Turns mouse gestures into native mouse events, each carrying a button code, an action flag,
 * coordinates and a delta. Keyboard, control request and secure desktop calls go straight to
 * native code. A click is a press then a release at the same point, and a double click is two such
 * clicks, so four native events.
 */
package com.bradazo.remotedesktop.bridge.remoteControl

import android.util.Log

import com.bradazo.remotedesktop.configs.MouseButton
import com.bradazo.remotedesktop.configs.MouseFlag

class RemoteControlBridge {

    private external fun mouseEvent(button: Int, flag: Int, x: Int, y: Int, delta: Int)

    /**
     * Press is always sent before release, and both carry identical coordinates and delta.
     */
    private fun mouseClick(button: Int, x: Int, y: Int, delta: Int) {
        mouseEvent(button, MouseFlag.Press.type, x, y, delta)
        mouseEvent(button, MouseFlag.Release.type, x, y, delta)
    }

    external fun requestControl()

    external fun isSecureDesktop(): Boolean

    external fun ctrlAltDelete()

    external fun keyboardEvent(key: Int, keyDown: Boolean)

    external fun validateBase64(input: String): Boolean

    fun mouseLeftPress(x: Int, y: Int, delta: Int) {
        Log.d("Mouse", "mouseLeftPress $x $y")
        mouseEvent(MouseButton.LeftButton.type, MouseFlag.Press.type, x, y, delta)
    }

    fun mouseLeftRelease(x: Int, y: Int, delta: Int) {
        Log.d("Mouse", "mouseLeftRelease $x $y")
        mouseEvent(MouseButton.LeftButton.type, MouseFlag.Release.type, x, y, delta)
    }

    fun mouseLeftClick(x: Int, y: Int, delta: Int) {
        Log.d("Mouse", "mouseLeftClick $x $y")
        mouseClick(MouseButton.LeftButton.type, x, y, delta)
    }

    /**
     * Produces press, release, press, release with no pause between the two clicks.
     */
    fun mouseLeftDoubleClick(x: Int, y: Int, delta: Int) {
        Log.d("Mouse", "mouseLeftDoubleClick $x $y")
        mouseLeftClick(x, y, delta)
        mouseLeftClick(x, y, delta)
    }

    fun mouseRightClick(x: Int, y: Int, delta: Int) {
        Log.d("Mouse", "mouseRightClick $x $y")
        mouseClick(MouseButton.RightButton.type, x, y, delta)
    }

    /**
     * Move and wheel both send NoButton, so only the flag tells them apart.
     */
    fun mouseMove(x: Int, y: Int, delta: Int) {
        Log.d("Mouse", "mouseMove $x $y")
        mouseEvent(MouseButton.NoButton.type, MouseFlag.Move.type, x, y, delta)
    }

    fun mouseWheel(x: Int, y: Int, delta: Int) {
        Log.d("Mouse", "mouseWheel $x $y")
        mouseEvent(MouseButton.NoButton.type, MouseFlag.Wheel.type, x, y, delta)
    }

}
