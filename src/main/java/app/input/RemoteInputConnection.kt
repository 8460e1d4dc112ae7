/*
 * Feeds soft keyboard input to the remote side. Committed text and key events both go through a
 * KeyCodeAdapter, whose key handler sends them through the remote control bridge. Unknown-key and
 * system-key errors are dropped silently. Unsupported keys trigger onUnsupportedKey, which does
 * nothing until it is assigned.
 */
package app.input

import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.BaseInputConnection
import app.core.CoreServiceSingleton as Singleton
import com.bradazo.remotedesktop.util.KeyCodeAdapter

/**
 * An implementation of a [BaseInputConnection] for receiving soft keyboard inputs.
 * @param [view] A [View] with which this InputConnection is associated with.
 */
class RemoteInputConnection(view: View?, fullEditor: Boolean) : BaseInputConnection(view, fullEditor) {

    /**
     * Assign this to react to keys the adapter cannot send. The throw stops the current text or
     * event, so this runs at most once per call.
     */
    var onUnsupportedKey: () -> Unit = NoOpAction

    private val keyCodeAdapter = KeyCodeAdapter(
            keyHandler = KeyboardEventAction
    )

    override fun commitText(text: CharSequence?, newCursorPosition: Int): Boolean {
        Log.d("InputConnection", "commitText() text: $text")
        // Text is dropped unless remote control is enabled; key events below are not checked
        // against this flag.
        if (Singleton.instance.clientControlBridge.remoteControlEnabled && text != null) {
            try {
                keyCodeAdapter.typeText(text)
            } catch (_: KeyCodeAdapter.UnknownKeyAction) {
            } catch (_: KeyCodeAdapter.SystemKeyException) {
            } catch (_: KeyCodeAdapter.UnsupportedKeyException) {
                onUnsupportedKey.invoke()
            }
        }
        // Returns true even when the text was dropped or failed, so the input method treats every
        // commit as handled.
        return true
    }

    override fun sendKeyEvent(event: KeyEvent?): Boolean {
        Log.d("InputConnection", "sendKeyEvent() event: $event")
        event?.let {
            try {
                keyCodeAdapter.handleKeyEvent(it)
            } catch (_: KeyCodeAdapter.UnknownKeyAction) {
            } catch (_: KeyCodeAdapter.SystemKeyException) {
            } catch (_: KeyCodeAdapter.UnsupportedKeyException) {
                onUnsupportedKey.invoke()
            }
        }
        // Also returns true for null or failed events.
        return true
    }
}
