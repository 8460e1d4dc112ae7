/*
 * Clears the stored encryption key for the dialog's connection and turns encryption off in the
 * database. It then tells the dialog's callback, on the main thread, which adapter position
 * changed.
 */
package app.dialog.alert

import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DeleteEncryptionKeyTask(private val dialog: EncryptionKeyAlertDialog) {
    suspend fun deleteEncryptionKey() {
        val dbControl = ZalteZaDatabase
            .getDatabase(null).zalteZaDao()
        val connectionModel = dbControl.getItemById(dialog.connectionId)
            ?: return
        connectionModel.encryptionKey = ""
        connectionModel.encryptionOn = false
        dbControl.insert(connectionModel)
        GlobalScope.launch(Dispatchers.Main) {
            dialog.callback?.onEncryptionKeyChanged(dialog.positionInAdapter)
        }
    }
}
