/*
 * Runs a contact-file import from the address book screen. It accepts the Uri only if its display
 * name ends in .cblrd, runs the JSON import on the IO dispatcher, and sends messages through
 * ResultDispatchCoroutine on the main thread. The class is itself a suspend function of a
 * CoroutineScope, so it can be handed straight to a coroutine launcher; invoke ignores the scope.
 */
package app.addressbook

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.Toast
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bradazo.remotedesktop.activity.AddressBookActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class ContactsLoadCoroutine(private val activity: AddressBookActivity, private val uri: Uri?) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        activity.presenter.placeholder
        val contentResolver = activity.contentResolver
        val showResult = ResultDispatchCoroutine(activity)
        // Set only by a matching extension or by an IllegalArgumentException from the query.
        var isv2cblrd = false
        uri?.let { uri ->
            var cursor: Cursor? = null
            try {
                cursor = contentResolver.query(uri, null, null, null, null)
                cursor?.let {
                    if (it.moveToFirst()) {
                        // getColumnIndexOrThrow throws IllegalArgumentException when the column is
                        // absent, which lands in the catch below.
                        val fileName = it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
                        if (fileName.contains(".")) {
                            // Takes everything from the first dot: "contacts.cblrd" yields
                            // ".cblrd" and passes, but "list.v2.cblrd" yields ".v2.cblrd" and is
                            // rejected.
                            val fileExtension = fileName.substring(fileName.indexOf("."))
                            val supportExtension = ".cblrd"
                            if (fileExtension == supportExtension) {
                                isv2cblrd = true
                            }
                        }
                    }
                    it.close()
                }
            } catch (e: IllegalArgumentException) {
                FirebaseCrashlytics.getInstance().recordException(e)
                // the import is still attempted in this case
                isv2cblrd = true
            } catch (e: Exception) {
                // Other failures leave the flag false, so the invalid-type message is shown.
                FirebaseCrashlytics.getInstance().recordException(e)
            } finally {
                // Closes the cursor when an exception skipped the close above.
                if (cursor != null && !cursor.isClosed) cursor.close()
            }
        }
        if (isv2cblrd && uri != null) {
            activity.presenter.placeholder
            withContext(Dispatchers.IO) {
                val parser = ContactFileImportCoroutine(
                    contentResolver, uri = uri,
                    onError = { msg -> showResult(msg) },
                    onResult = importContactsLambda { msg -> showResult(msg) })
                parser.run()
            }

        } else {
            showResult("Invalid file type: expected *.cblrd")
        }
    }

    /**
     * Moves to the main thread before showing, so it can be called from inside the IO block.
     */
    class ResultDispatchCoroutine(private val activity: AddressBookActivity) {
        suspend operator fun invoke(result: String) {
            withContext(Dispatchers.Main) {
                ShowResultCoroutine(activity, result).run()
            }
        }
    }

    class ShowResultCoroutine(
        private val activity: AddressBookActivity,
        private val message: String
    ) {
        suspend fun run() {
            // This particular message shows no toast; instead it waits 550 ms and then finishes
            // the activity.
            if (message != "closeEbanoyeActivity") {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()

            } else {
                delay(550)
                activity.finish()
            }
        }
    }
}
