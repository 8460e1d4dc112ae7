package app.computerinfo.history

import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel

/**
 * Listener of the computer-info screen: gets the shown history record when Connect is tapped; the
 * model may be null.
 */
interface HistoryCallback {
    fun onHistoryChanged(zalteZaModel: ZalteZaModel?)

}
