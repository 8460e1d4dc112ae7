/*
 * Saves a new encryption key for the dialog's connection and switches encryption on. It then
 * reports the dialog's adapter position to its callback on the main thread.
 */
package app.dialog.alert

import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class StoreEncryptionKeyTask(
    private val dialog: EncryptionKeyAlertDialog,
    private val newKey: String) {
    suspend fun storeEncryptionKey() {
        val dbControl = ZalteZaDatabase
            .getDatabase(null).zalteZaDao()
        // If no row matches the connection id, nothing is written and the callback is not called.
        val connectionModel = dbControl.getItemById(dialog.connectionId) ?: return
        connectionModel.encryptionKey = newKey
        connectionModel.encryptionOn = true
        dbControl.insert(connectionModel)
        // Call callback on the main thread
        GlobalScope.launch(Dispatchers.Main) {
            dialog.callback?.onEncryptionKeyChanged(dialog.positionInAdapter)
        }
    }
}
