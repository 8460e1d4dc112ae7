/*
 * Checks a computer ID field and a key field, and exports stored history as a JSON file.
 * validateComputerId rewrites the field's text in place, while validateKey only reads it. Both set
 * the field's error on failure. The companion turns every ZalteZa history row into JSON and writes
 * the array to a dated file in the app's share folder.
 */
package app.addressbook

import android.content.Context
import android.widget.EditText
import app.core.CoreServiceSingleton
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaDatabase
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray

class AddressBookPresenter {
    var historyModel: ZalteZaModel? = null

    val placeholder by lazy { Placeholder() }

    // Normalizes the ID to the form "XXX XXX XXX" (spaces at positions 3 and 7)
    fun validateComputerId(computerIdField: EditText): Boolean {
        // A null Editable gives false. An empty one also gives false but sets no error. Example:
        // "123456789" gets spaces inserted at index 3 and then index 7, becoming "123 456 789" (11
        // characters), so the result is true.
        return computerIdField.editableText?.let { id ->
            if (id.isNotEmpty()) {
                if (id.last() == ' ') id.delete(id.length - 1, id.length)

                // The bound is fixed before deletions shorten the text, so later indexes can run
                // past the end; the catch below swallows that.
                for (i in 0..id.length - 1) {
                    if (i == 3 || i == 7) continue
                    try {
                        if (id[i] == ' ') id.delete(i, i + 1)
                    } catch (_: IndexOutOfBoundsException) {
                    }
                }

                val validIndexes = listOf(3, 7)

                validIndexes.forEach { i ->
                    if (id.length > i) {
                        if (id[i] != ' ') id.insert(i, " ")
                    }
                }

                if (id.length == 11) return true
                else computerIdField.error = "Wrong ID"
            }

            return@let false
        } ?: false
    }

    fun validateKey(editText: EditText): Boolean {
        val text = editText.text.toString()

        // Length is checked first, so the bridge's Base64 check runs only on input of exactly 556
        // characters.
        val isCorrect =
            text.length == 556 && CoreServiceSingleton.instance.remoteControlBridge.validateBase64(
                text
            )
        if (!isCorrect) editText.error = "Wrong key"

        return isCorrect
    }

    class Placeholder

    companion object {
        suspend fun getAddressBookAsJsonArray(context: Context): JSONArray {
            val jsonArray = JSONArray()
            ZalteZaDatabase.getDatabase(context).zalteZaDao()
                .getAllHistory().forEach { jsonArray.put(ZalteZaModel.toJson(it)) }

            return jsonArray
        }

        suspend fun getAddressBookFile(context: Context): File {
            val shareFolder = File(context.filesDir, "share")
            if (!shareFolder.exists()) shareFolder.mkdir()
            // Removes every earlier export, so the folder holds only the file written now.
            shareFolder.listFiles()?.forEach { it.delete() }
            val file = File(
                shareFolder, "addressBook_${
                    SimpleDateFormat("MM_dd_yyyy", Locale.ENGLISH).format(Date())
                }.cblrd"
            )
            if (!file.exists() && !file.createNewFile()) throw IOException("Can't create file")
            val outputStream = FileOutputStream(file)
            // Kotlin's toByteArray encodes the JSON text as UTF-8.
            val jsonBytes = getAddressBookAsJsonArray(context).toString().toByteArray()
            outputStream.write(jsonBytes)
            outputStream.flush()
            outputStream.close()

            return file
        }
    }
}
