/*
 * Revalidates a key field as it is edited: after every text change the watcher passes its own
 * input field to the activity presenter's validateKey, and leaves the other two callbacks empty.
 */
package app.addressbook

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputEditText
import com.bradazo.remotedesktop.activity.AddressBookActivity

class AddressBookTextWatcher(private val activity: AddressBookActivity,
    private val text: TextInputEditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        activity.presenter.validateKey(text)
    }
}
