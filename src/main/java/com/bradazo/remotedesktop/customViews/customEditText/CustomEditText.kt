/*
 * A text field whose keyboard input goes to a RemoteInputConnection instead of the field's own
 * editor. onCreateInputConnection lets the superclass fill EditorInfo, then overwrites the IME
 * flags, asks for an English keyboard where the platform allows it, and returns the remote
 * connection. When that connection reports an unsupported key, a brief toast tells the user to
 * switch to a Latin layout.
 */
package com.bradazo.remotedesktop.customViews.customEditText

import android.content.Context
import android.os.Build
import android.os.LocaleList
import android.util.AttributeSet
import android.util.Log
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import app.input.RemoteInputConnection
import com.bradazo.remotedesktop.R
import java.util.Locale

class CustomEditText : AppCompatEditText {

    constructor(context: Context, attrs: AttributeSet?)
        : super(context, attrs, R.attr.editTextStyle)

    override fun setInputType(type: Int) {
        Log.d("CustomEditText", "setInputType: $type")
        super.setInputType(type)
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection {
        // The superclass call is still needed to fill outAttrs, such as the input type, but the
        // connection it returns is discarded.
        super.onCreateInputConnection(outAttrs)
        // Replaces the options set by the superclass
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_ENTER_ACTION or EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_FLAG_NO_FULLSCREEN
        // hintLocales exists only from API 24 (N), so older devices get no locale hint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            outAttrs.hintLocales = LocaleList(Locale.ENGLISH)

        return RemoteInputConnection(this, true).apply {
            onUnsupportedKey = {
                val toast = Toast.makeText(
                    context,
                    "Unsupported key. Please, use latin keyboard layout.",
                    Toast.LENGTH_SHORT
                )
                toast.show()

                postDelayed({
                    // Cancelling after 678 ms removes the toast well before Toast.LENGTH_SHORT
                    // would end.
                    toast.cancel()
                }, 678)
            }
        }
    }
}
