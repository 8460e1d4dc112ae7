package app.computerinfo.history

import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel

/**
 * Notifies a listener that a history record changed; the model may be null.
 */
interface HistoryCallback {
    fun onHistoryChanged(zalteZaModel: ZalteZaModel?)

}
