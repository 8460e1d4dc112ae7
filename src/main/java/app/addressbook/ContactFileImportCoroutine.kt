/*
 * Imports entries from a file behind a content Uri into the ZalteZa database, reporting through
 * two suspend callbacks. run opens the stream, rejects it if unreadable or too large, reads and
 * parses the whole file as one JSON array, then inserts element by element. Problems with the
 * stream or the top-level parse go to onError; otherwise onResult gets a count summary.
 */
package app.addressbook

import android.content.ContentResolver
import android.net.Uri
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaDatabase
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel
import org.json.JSONArray

class ContactFileImportCoroutine(private val resolver: ContentResolver, private val uri: Uri,
    private val onError: suspend (String) -> Unit, private val onResult: suspend (String) -> Unit) {
    suspend fun run() {
        var imported = 0
        var skipped = 0
        try {
            val inputStream = resolver.openInputStream(uri)
            if (inputStream == null) {
                onError("Can't read file")
                return
            }
            // 7 * 1024 * 1024 = 7,340,032 bytes; available() reports bytes readable without
            // blocking, so the check rests on that figure.
            val maxFileSize = 7 * 1024 * 1024
            if (inputStream.available() > maxFileSize) {
                inputStream.close()
                onError("File is too big")
                return
            }
            val bytes = inputStream.use { it.readBytes() }
            val jsonArray = JSONArray(String(bytes))

            for (i in 0 until jsonArray.length()) {
                // Each element is parsed and inserted on its own, so one bad entry is counted as
                // skipped and the loop goes on.
                try {

                    val dao = ZalteZaDatabase.getDatabase(null).zalteZaDao()
                    val item =ZalteZaModel.fromJson(jsonArray.getJSONObject(i))
                    dao.insert(item)
                    imported++

                } catch (e: Exception) {
                   e.printStackTrace()
                    skipped++
                }
            }
            // For example, 3 inserts and 1 failure give "Imported 3, skipped 1"; an empty array
            // gives an empty string.
            val resultText = if (imported > 0 || skipped > 0) {
                buildString {
                    append("Imported $imported")
                    if (skipped > 0) append(", skipped $skipped")
                }
            } else ""
            onResult(resultText)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            onError("Error while reading file: "+ e.javaClass)
            return
        }
    }

}
