package app.addressbook

import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaDatabase
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel

/**
 * Suspending, so callers run the insert from a coroutine. getDatabase is handed a null context.
 */
val saveNewContactLambda: suspend (newEntry: ZalteZaModel) -> Unit = {
    ZalteZaDatabase.getDatabase(/* context = */ null).zalteZaDao().apply {
        insert(it)
    }
}
