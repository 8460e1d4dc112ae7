/*
 * Receives a history row's clicks with its model, plus the row position for item clicks and long
 * clicks.
 */
package app.zalteza.ui

import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel

interface ZalteZaItemListener {
    fun onItemClick(item: ZalteZaModel, position: Int)
    fun onItemLongClick(item: ZalteZaModel, position: Int): Boolean
    fun onInfoClick(item: ZalteZaModel)
}
