/*
 * Turns Android key events and typed text into a stream of key-down and key-up calls on the
 * handler given to KeyCodeAdapter. handleKeyEvent forwards a live KeyEvent. It first rejects the
 * event by exception when remote control is off or the key is a system or unknown key. It then
 * wraps ordinary keys in a press and release of the modifier named by the event's meta state.
 * typeText instead turns each character into a tap by looking it up in two static tables, with
 * left shift held around shifted symbols and upper case letters. Every outgoing call passes
 * through sendKey, so logging and delivery happen in one place.
 */
package com.bradazo.remotedesktop.util

import android.util.Log
import android.view.KeyEvent
import app.core.CoreServiceSingleton
import java.util.HashMap
import java.util.Locale

/**
 * keyHandler receives Android key codes and isUp, where false means press and true means release.
 */
class KeyCodeAdapter(
    private val keyHandler: (keyCode: Int, isUp: Boolean) -> Unit
) {

    /**
     * Single exit point for every key sent by this class; it logs the direction, then delegates to
     * keyHandler.
     */
    private val sendKey = { keyCode: Int, isUp: Boolean ->
        Log.d("Keyboard", "key $keyCode ${if (isUp) "UP" else "DOWN"}")
        keyHandler(keyCode, isUp)
    }

    /**
     * Tables are shared by all instances and filled once when the companion is first initialised.
     */
    companion object {
        /**
         * Maps a one-character string to the key code that produces it unshifted. Only typeText
         * reads this table, and each lookup uses one Char, so the multi-character keys such as
         * "KEYCODE_ENTER" are never matched there.
         */
        private val keyCodeMap = HashMap<String, Int>()
        /**
         * Maps a shifted symbol to the unshifted character on the same key of a US layout. That
         * character is then looked up in keyCodeMap, so every value here must also be a key there.
         */
        private val shiftedSymbolMap = HashMap<String, String>()
        init {
            keyCodeMap["0"] = KeyEvent.KEYCODE_0
            keyCodeMap["1"] = KeyEvent.KEYCODE_1
            keyCodeMap["2"] = KeyEvent.KEYCODE_2
            keyCodeMap["3"] = KeyEvent.KEYCODE_3
            keyCodeMap["4"] = KeyEvent.KEYCODE_4
            keyCodeMap["5"] = KeyEvent.KEYCODE_5
            keyCodeMap["6"] = KeyEvent.KEYCODE_6
            keyCodeMap["7"] = KeyEvent.KEYCODE_7
            keyCodeMap["8"] = KeyEvent.KEYCODE_8
            keyCodeMap["9"] = KeyEvent.KEYCODE_9
            keyCodeMap["*"] = KeyEvent.KEYCODE_STAR
            keyCodeMap["#"] = KeyEvent.KEYCODE_POUND
            keyCodeMap["a"] = KeyEvent.KEYCODE_A
            keyCodeMap["b"] = KeyEvent.KEYCODE_B
            keyCodeMap["c"] = KeyEvent.KEYCODE_C
            keyCodeMap["d"] = KeyEvent.KEYCODE_D
            keyCodeMap["e"] = KeyEvent.KEYCODE_E
            keyCodeMap["f"] = KeyEvent.KEYCODE_F
            keyCodeMap["g"] = KeyEvent.KEYCODE_G
            keyCodeMap["h"] = KeyEvent.KEYCODE_H
            keyCodeMap["i"] = KeyEvent.KEYCODE_I
            keyCodeMap["j"] = KeyEvent.KEYCODE_J
            keyCodeMap["k"] = KeyEvent.KEYCODE_K
            keyCodeMap["l"] = KeyEvent.KEYCODE_L
            keyCodeMap["m"] = KeyEvent.KEYCODE_M
            keyCodeMap["n"] = KeyEvent.KEYCODE_N
            keyCodeMap["o"] = KeyEvent.KEYCODE_O
            keyCodeMap["p"] = KeyEvent.KEYCODE_P
            keyCodeMap["q"] = KeyEvent.KEYCODE_Q
            keyCodeMap["r"] = KeyEvent.KEYCODE_R
            keyCodeMap["s"] = KeyEvent.KEYCODE_S
            keyCodeMap["t"] = KeyEvent.KEYCODE_T
            keyCodeMap["u"] = KeyEvent.KEYCODE_U
            keyCodeMap["v"] = KeyEvent.KEYCODE_V
            keyCodeMap["w"] = KeyEvent.KEYCODE_W
            keyCodeMap["x"] = KeyEvent.KEYCODE_X
            keyCodeMap["y"] = KeyEvent.KEYCODE_Y
            keyCodeMap["z"] = KeyEvent.KEYCODE_Z
            keyCodeMap[","] = KeyEvent.KEYCODE_COMMA
            keyCodeMap["."] = KeyEvent.KEYCODE_PERIOD
            keyCodeMap[" "] = KeyEvent.KEYCODE_SPACE
            keyCodeMap["KEYCODE_SYM"] = KeyEvent.KEYCODE_SYM
            keyCodeMap["KEYCODE_ENTER"] = KeyEvent.KEYCODE_ENTER
            keyCodeMap["KEYCODE_DEL"] = KeyEvent.KEYCODE_DEL
            keyCodeMap["`"] = KeyEvent.KEYCODE_GRAVE
            keyCodeMap["-"] = KeyEvent.KEYCODE_MINUS
            keyCodeMap["="] = KeyEvent.KEYCODE_EQUALS
            keyCodeMap["["] = KeyEvent.KEYCODE_LEFT_BRACKET
            keyCodeMap["]"] = KeyEvent.KEYCODE_RIGHT_BRACKET
            keyCodeMap["\\"] = KeyEvent.KEYCODE_BACKSLASH
            keyCodeMap[";"] = KeyEvent.KEYCODE_SEMICOLON
            keyCodeMap["'"] = KeyEvent.KEYCODE_APOSTROPHE
            keyCodeMap["/"] = KeyEvent.KEYCODE_SLASH
            keyCodeMap["KEYCODE_NUMPAD_0"] = KeyEvent.KEYCODE_NUMPAD_0
            keyCodeMap["KEYCODE_NUMPAD_1"] = KeyEvent.KEYCODE_NUMPAD_1
            keyCodeMap["KEYCODE_NUMPAD_2"] = KeyEvent.KEYCODE_NUMPAD_2
            keyCodeMap["KEYCODE_NUMPAD_3"] = KeyEvent.KEYCODE_NUMPAD_3
            keyCodeMap["KEYCODE_NUMPAD_4"] = KeyEvent.KEYCODE_NUMPAD_4
            keyCodeMap["KEYCODE_NUMPAD_5"] = KeyEvent.KEYCODE_NUMPAD_5
            keyCodeMap["KEYCODE_NUMPAD_6"] = KeyEvent.KEYCODE_NUMPAD_6
            keyCodeMap["KEYCODE_NUMPAD_7"] = KeyEvent.KEYCODE_NUMPAD_7
            keyCodeMap["KEYCODE_NUMPAD_8"] = KeyEvent.KEYCODE_NUMPAD_8
            keyCodeMap["KEYCODE_NUMPAD_9"] = KeyEvent.KEYCODE_NUMPAD_9
            keyCodeMap["KEYCODE_NUMPAD_DIVIDE"] = KeyEvent.KEYCODE_NUMPAD_DIVIDE
            keyCodeMap["KEYCODE_NUMPAD_MULTIPLY"] = KeyEvent.KEYCODE_NUMPAD_MULTIPLY
            keyCodeMap["KEYCODE_NUMPAD_SUBTRACT"] = KeyEvent.KEYCODE_NUMPAD_SUBTRACT
            keyCodeMap["KEYCODE_NUMPAD_ADD"] = KeyEvent.KEYCODE_NUMPAD_ADD
            keyCodeMap["KEYCODE_NUMPAD_DOT"] = KeyEvent.KEYCODE_NUMPAD_DOT
            keyCodeMap["KEYCODE_NUMPAD_COMMA"] = KeyEvent.KEYCODE_NUMPAD_COMMA
            keyCodeMap["KEYCODE_NUMPAD_ENTER"] = KeyEvent.KEYCODE_NUMPAD_ENTER
            keyCodeMap["KEYCODE_NUMPAD_EQUALS"] = KeyEvent.KEYCODE_NUMPAD_EQUALS
            keyCodeMap["KEYCODE_NUMPAD_LEFT_PAREN"] = KeyEvent.KEYCODE_NUMPAD_LEFT_PAREN
            keyCodeMap["KEYCODE_NUMPAD_RIGHT_PAREN"] = KeyEvent.KEYCODE_NUMPAD_RIGHT_PAREN
            keyCodeMap["KEYCODE_CUT"] = KeyEvent.KEYCODE_CUT
            keyCodeMap["KEYCODE_COPY"] = KeyEvent.KEYCODE_COPY
            keyCodeMap["KEYCODE_PASTE"] = KeyEvent.KEYCODE_PASTE

            // "#" and "*" appear in both tables. typeText checks this table first, so "#" is typed
            // as shift+3 and "*" as shift+8, never as KEYCODE_POUND or KEYCODE_STAR.
            shiftedSymbolMap["~"] = "`"
            shiftedSymbolMap["!"] = "1"
            shiftedSymbolMap["@"] = "2"
            shiftedSymbolMap["#"] = "3"
            shiftedSymbolMap["$"] = "4"
            shiftedSymbolMap["%"] = "5"
            shiftedSymbolMap["^"] = "6"
            shiftedSymbolMap["&"] = "7"
            shiftedSymbolMap["*"] = "8"
            shiftedSymbolMap["("] = "9"
            shiftedSymbolMap[")"] = "0"
            shiftedSymbolMap["_"] = "-"
            shiftedSymbolMap["+"] = "="
            shiftedSymbolMap["{"] = "["
            shiftedSymbolMap["}"] = "]"
            shiftedSymbolMap["|"] = "\\"
            shiftedSymbolMap["\""] = "'"
            shiftedSymbolMap[":"] = ";"
            shiftedSymbolMap["?"] = "/"
            shiftedSymbolMap[">"] = "."
            shiftedSymbolMap["<"] = ","
        }
    }

    /**
     * Checks run in order, and each can end the call with an exception before anything is sent.
     * Callers must catch UnknownKeyAction, SystemKeyException and UnsupportedKeyException.
     */
    fun handleKeyEvent(event: KeyEvent) {
        // With remote control off, the event is refused by throwing UnknownKeyAction, the same
        // type used for unrecognised actions.
        if (!CoreServiceSingleton.instance.clientControlBridge.remoteControlEnabled) {
            Log.d("Keyboard", "Full control DISABLED")
            throw UnknownKeyAction()
        }
        // Soft keys, home, back and volume keys are reported as SystemKeyException. Because it
        // extends UnsupportedKeyException, a catch of the parent also catches these.
        if (event.keyCode in listOf(KeyEvent.KEYCODE_SOFT_LEFT, KeyEvent.KEYCODE_SOFT_RIGHT, KeyEvent.KEYCODE_HOME,
                KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN)) {
            throw SystemKeyException()
        }

        if (event.keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            Log.d("Keyboard", "UnsupportedKeyException")
            throw UnsupportedKeyException()
        }

        // Logging only; the same list is tested again below to decide the path.
        if (event.keyCode in listOf(KeyEvent.KEYCODE_NUM_LOCK, KeyEvent.KEYCODE_SYM, KeyEvent.KEYCODE_ALT_LEFT,
                KeyEvent.KEYCODE_ALT_RIGHT, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_SHIFT_RIGHT,
                KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_CTRL_RIGHT, KeyEvent.KEYCODE_FUNCTION,
                KeyEvent.KEYCODE_META_LEFT, KeyEvent.KEYCODE_META_RIGHT, KeyEvent.KEYCODE_CAPS_LOCK, KeyEvent.KEYCODE_SCROLL_LOCK)
        ) {
            Log.d("Keyboard", "isModifierKey()")
        }

        // A modifier pressed on its own is sent straight through with no meta-state handling, so
        // its down and up reach the handler one to one.
        val isModifierKey = event.keyCode in listOf(
            KeyEvent.KEYCODE_NUM_LOCK, KeyEvent.KEYCODE_SYM, KeyEvent.KEYCODE_ALT_LEFT,
            KeyEvent.KEYCODE_ALT_RIGHT, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_SHIFT_RIGHT,
            KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_CTRL_RIGHT, KeyEvent.KEYCODE_FUNCTION,
            KeyEvent.KEYCODE_META_LEFT, KeyEvent.KEYCODE_META_RIGHT, KeyEvent.KEYCODE_CAPS_LOCK, KeyEvent.KEYCODE_SCROLL_LOCK
        )

        if (isModifierKey) {
            when (event.action) {
                KeyEvent.ACTION_DOWN -> sendKey(event.keyCode, false)
                KeyEvent.ACTION_UP -> sendKey(event.keyCode, true)
                else -> {
                    Log.d("Keyboard", "UnknownKeyAction()")
                    throw UnknownKeyAction()
                }
            }
            return
        }

        // Ordinary keys: on press the modifier goes down before the key, and on release the key
        // goes up before the modifier. The key is therefore always sent inside the modifier press.
        when (event.action) {
            KeyEvent.ACTION_DOWN -> {

                // Shifted characters with their own key codes are sent as shift + base key
                when (event.keyCode) {
                    // These three key codes produce shifted characters on a US layout, so each is
                    // rewritten as left shift plus its base key. For example, POUND down sends
                    // SHIFT_LEFT down, then 3 down. These branches return before sendMetaKey, so
                    // the event's meta state is not forwarded for them.
                    KeyEvent.KEYCODE_POUND -> {
                        sendKey(KeyEvent.KEYCODE_SHIFT_LEFT, false)
                        sendKey(KeyEvent.KEYCODE_3, false)
                        return
                    }
                    KeyEvent.KEYCODE_AT -> {
                        sendKey(KeyEvent.KEYCODE_SHIFT_LEFT, false)
                        sendKey(KeyEvent.KEYCODE_2, false)
                        return
                    }
                    KeyEvent.KEYCODE_PLUS -> {
                        sendKey(KeyEvent.KEYCODE_SHIFT_LEFT, false)
                        sendKey(KeyEvent.KEYCODE_EQUALS, false)
                        return
                    }
                }

                // Must come before the key press so the remote side sees the modifier already
                // held.
                sendMetaKey(event, isUp = false)
                sendKey(event.keyCode, false)
            }
            KeyEvent.ACTION_UP -> {
                // Releases mirror the press branches, base key first and shift last, so a POUND
                // down followed by POUND up leaves shift released.
                when (event.keyCode) {
                    KeyEvent.KEYCODE_POUND -> {
                        sendKey(KeyEvent.KEYCODE_3, true)
                        sendKey(KeyEvent.KEYCODE_SHIFT_LEFT, true)
                        return
                    }
                    KeyEvent.KEYCODE_AT -> {
                        sendKey(KeyEvent.KEYCODE_2, true)
                        sendKey(KeyEvent.KEYCODE_SHIFT_LEFT, true)
                        return
                    }
                    KeyEvent.KEYCODE_PLUS -> {
                        sendKey(KeyEvent.KEYCODE_EQUALS, true)
                        sendKey(KeyEvent.KEYCODE_SHIFT_LEFT, true)
                        return
                    }
                }
                sendKey(event.keyCode, true)
                // Sent after the key release, closing the modifier opened by the matching press.
                // The release only matches if the meta state on the up event equals the one on the
                // down event.
                sendMetaKey(event, isUp = true)
            }
            else -> throw UnknownKeyAction()
        }
    }

    /**
     * Types each character as a key tap, holding shift for shifted symbols and upper case letters.
     */
    fun typeText(keyboardText: CharSequence) {
        // Characters are handled one at a time and sent immediately. An exception on a later
        // character leaves the earlier ones already delivered.
        for (c in keyboardText) {
            val symbol = c.toString()

            // Shifted symbols are checked first. For example, "?" maps to "/", which gives
            // KEYCODE_SLASH, and the result is shift down, slash tap, shift up.
            val unshiftedSymbol = shiftedSymbolMap[symbol]
            if (unshiftedSymbol != null) {
                val shiftedKeyCode = keyCodeMap[unshiftedSymbol]
                if (shiftedKeyCode == null) {
                    Log.d("Keyboard", "isSymbolWithShift() not found symbolsWithShift")
                } else {
                    sendKey(KeyEvent.KEYCODE_SHIFT_LEFT, false)
                    tapKey(shiftedKeyCode)
                    sendKey(KeyEvent.KEYCODE_SHIFT_LEFT, true)
                }
                continue
            }

            // A character counts as upper case when English lower-casing changes it. Digits and
            // punctuation are unchanged, so they fall through; "A" becomes "a", which is typed as
            // shift plus KEYCODE_A.
            val isUpperCaseLetter = symbol != symbol.lowercase(Locale.ENGLISH)
            if (isUpperCaseLetter) {
                val lowercaseSymbol = symbol.lowercase(Locale.ENGLISH)
                val shiftedKeyCode = keyCodeMap[lowercaseSymbol]
                // An upper case character whose lower case form is not in the table, such as an
                // accented letter, is only logged and skipped, without an exception.
                if (shiftedKeyCode == null) {
                    Log.d("Keyboard", "isUpperCase() not found charMap[symbol.toLowerCase()]")
                } else {
                    sendKey(KeyEvent.KEYCODE_SHIFT_LEFT, false)
                    tapKey(shiftedKeyCode)
                    sendKey(KeyEvent.KEYCODE_SHIFT_LEFT, true)
                }
                continue
            }

            // Plain lookup. A character in neither table, such as a newline, ends typing with
            // UnsupportedKeyException.
            val keyCode = keyCodeMap[symbol]
            if (keyCode == null) {
                Log.d("Keyboard", "keyboardText not found in charMap[symbol]")
                throw UnsupportedKeyException()
            } else {
                tapKey(keyCode)
            }
        }
    }

    /**
     * One full press and release of a single key, with no modifiers.
     */
    fun tapKey(keyCode: Int) {
        sendKey(keyCode, false)
        sendKey(keyCode, true)
    }

    /**
     * Sends at most one modifier key, chosen from the event's meta state, in the direction given
     * by isUp. handleKeyEvent calls it around each ordinary key.
     */
    fun sendMetaKey(event: KeyEvent, isUp: Boolean) {
        // The when matches only when metaState equals exactly one flag constant. A value with
        // several bits set, such as a side-specific flag ORed with its general flag, falls to else
        // and sends nothing. General flags such as META_SHIFT_ON map to the left-hand key.
        val modifierKeyCode: Int? = when (event.metaState) {
            KeyEvent.META_SYM_ON -> {
                Log.d("Keyboard", "meta - KEYCODE_SYM; pressed ${!isUp}")
                KeyEvent.KEYCODE_SYM
            }
            KeyEvent.META_FUNCTION_ON -> {
                Log.d("Keyboard", "meta - KEYCODE_FUNCTION; pressed ${!isUp}")
                KeyEvent.KEYCODE_FUNCTION
            }
            KeyEvent.META_SHIFT_LEFT_ON -> {
                Log.d("Keyboard", "meta - KEYCODE_SHIFT_LEFT; pressed ${!isUp}")
                KeyEvent.KEYCODE_SHIFT_LEFT
            }
            KeyEvent.META_SHIFT_ON -> {
                Log.d("Keyboard", "meta - KEYCODE_SHIFT_LEFT; pressed ${!isUp}")
                KeyEvent.KEYCODE_SHIFT_LEFT
            }
            KeyEvent.META_SHIFT_RIGHT_ON -> {
                Log.d("Keyboard", "meta - KEYCODE_SHIFT_RIGHT; pressed ${!isUp}")
                KeyEvent.KEYCODE_SHIFT_RIGHT
            }
            KeyEvent.META_ALT_RIGHT_ON -> {
                Log.d("Keyboard", "meta - KEYCODE_ALT_RIGHT; pressed ${!isUp}")
                KeyEvent.KEYCODE_ALT_RIGHT
            }
            KeyEvent.META_ALT_LEFT_ON -> {
                Log.d("Keyboard", "meta - KEYCODE_ALT_LEFT; pressed ${!isUp}")
                KeyEvent.KEYCODE_ALT_LEFT
            }
            KeyEvent.META_ALT_ON -> {
                Log.d("Keyboard", "meta - KEYCODE_ALT_LEFT; pressed ${!isUp}")
                KeyEvent.KEYCODE_ALT_LEFT
            }
            KeyEvent.META_CTRL_LEFT_ON -> {
                Log.d("Keyboard", "meta - KEYCODE_CTRL_LEFT; pressed ${!isUp}")
                KeyEvent.KEYCODE_CTRL_LEFT
            }
            KeyEvent.META_CTRL_ON -> {
                Log.d("Keyboard", "meta - KEYCODE_CTRL_LEFT; pressed ${!isUp}")
                KeyEvent.KEYCODE_CTRL_LEFT
            }
            KeyEvent.META_CTRL_RIGHT_ON -> {
                Log.d("Keyboard", "meta - KEYCODE_CTRL_RIGHT; pressed ${!isUp}")
                KeyEvent.KEYCODE_CTRL_RIGHT
            }
            KeyEvent.META_META_LEFT_ON -> {
                Log.d("Keyboard", "meta - KEYCODE_META_LEFT; pressed ${!isUp}")
                KeyEvent.KEYCODE_META_LEFT
            }
            KeyEvent.META_META_ON -> {
                Log.d("Keyboard", "meta - KEYCODE_META_LEFT; pressed ${!isUp}")
                KeyEvent.KEYCODE_META_LEFT
            }
            KeyEvent.META_META_RIGHT_ON -> {
                Log.d("Keyboard", "meta - KEYCODE_META_RIGHT; pressed ${!isUp}")
                KeyEvent.KEYCODE_META_RIGHT
            }
            KeyEvent.META_NUM_LOCK_ON -> {
                Log.d("Keyboard", "meta - KEYCODE_NUM_LOCK; pressed ${!isUp}")
                KeyEvent.KEYCODE_NUM_LOCK
            }
            KeyEvent.META_SCROLL_LOCK_ON -> {
                Log.d("Keyboard", "meta - KEYCODE_SCROLL_LOCK; pressed ${!isUp}")
                KeyEvent.KEYCODE_SCROLL_LOCK
            }
            else -> null
        }

        // TODO meta state can have two states for a modifier key (e.g. ALT_LEFT, ALT)
        //  ensure pair meta-states are handled correctly

        if (modifierKeyCode != null) {
            // Null means no single recognised modifier, so no extra key is sent.
            sendKey(modifierKeyCode, isUp)
        }
    }

    /**
     * Open so that SystemKeyException can extend it; it is thrown for KEYCODE_UNKNOWN and for
     * characters typeText cannot map.
     */
    open class UnsupportedKeyException: Exception()
    class SystemKeyException: UnsupportedKeyException()
    /**
     * Thrown when remote control is disabled, and for any event action other than down or up.
     */
    class UnknownKeyAction : Exception()
}
