package app.chat

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.core.CoreServiceSingleton
import com.bradazo.remotedesktop.R

/**
 * Colors are resolved once per holder from the singleton context, which must be set or the !!
 * throws.
 */
class ChatMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  val hintColor: Int
  val accentColor: Int
  val usernameView: TextView
  val bodyView: TextView

  init {
    val context = CoreServiceSingleton.instance.context!!
    hintColor = ContextCompat.getColor(context, R.color.textColorHint)
    val context1 = CoreServiceSingleton.instance.context!!
    accentColor = ContextCompat.getColor(context1, R.color.colorAccent)
    // The item layout must contain both ids as TextViews, or the casts fail.
    val findViewById = itemView.findViewById<View>(R.id.textViewMessageUsernameAndTime)
    usernameView = findViewById as TextView
    val findViewById2 = itemView.findViewById<View>(R.id.textViewMessageBody)
    bodyView = findViewById2 as TextView
  }
}
