/*
 * Holds the views of one connection history row and attaches click listeners to the info icon, the
 * encryption icon and the whole row, each given the adapter's listener and this holder. The
 * adapter sets model on each bind and then calls updateEncryptionIcon to pick the lock image.
 */
package app.zalteza.ui

import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.CoreServiceSingleton
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel
import java.util.Random

class ZalteZaViewHolder(itemView: View, listener: ZalteZaItemListener?) : RecyclerView.ViewHolder(itemView) {
    var model: ZalteZaModel? = null

    /**
     * Handler() uses the Looper of the thread that creates the holder.
     */
    val handler: Handler = Handler()
    val debounceReset: Runnable = DebounceReset(this)
    var isDebouncing = false
    var connectionIdView: TextView? = null
    var computerNameView: TextView? = null
    var encryptionIcon: ImageView? = null
    var infoIcon: ImageView? = null

    init {
        with (itemView) {
            connectionIdView = findViewById(R.id.textViewConnectionID)
            computerNameView = findViewById(R.id.textViewComputerName)
            encryptionIcon = findViewById(R.id.imageViewEncryption)
            infoIcon = findViewById(R.id.imageViewInfo)

            // A random transition name: size is 0 until maxItems, the loop adds size - 1 letters
            // from a to y, then a space, so size 0 or 1 gives " " and size 4 gives three letters.
            // maxItems must be positive or nextInt throws.
            connectionIdView?.transitionName = StringBuilder().apply {
                val max = CoreServiceSingleton.instance.maxItems
                val random = Random()
                val size = random.nextInt(max) //0 until max

                for (i in 1 until size) {
                    this.append((97 + random.nextInt(25)).toChar())
                }

                append(" ")
            }.toString()
            infoIcon?.setOnClickListener(ItemClickListener(listener, this@ZalteZaViewHolder))
            encryptionIcon?.setOnClickListener(ConditionalClickListener(listener, this@ZalteZaViewHolder))

            (findViewById<View>(R.id.parentLayout).setOnClickListener(DebouncedClickListener(this@ZalteZaViewHolder, listener)))
        }

    }

    fun updateEncryptionIcon() {
        // A null model shows the disabled lock.
        if (model?.encryptionOn == true) {
            encryptionIcon?.setImageResource(R.drawable.ic_recycler_item_control_history_lock_enabled)
        } else {
            encryptionIcon?.setImageResource(R.drawable.ic_recycler_item_control_history_lock_disabled)
        }
    }

}
