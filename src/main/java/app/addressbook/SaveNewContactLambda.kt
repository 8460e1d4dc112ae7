/*
 * Suspending function that inserts the entry passed to the constructor through the ZalteZa DAO,
 * getting the database with a null context.
 */
package app.addressbook

import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaDatabase
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel
import kotlinx.coroutines.CoroutineScope

class SaveNewContactLambda(private val newEntry: ZalteZaModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        ZalteZaDatabase.getDatabase(/* context = */ null).zalteZaDao().apply {
            insert(newEntry)
        }
    }
}
