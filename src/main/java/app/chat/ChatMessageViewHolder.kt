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
    accentColor = ContextCompat.getColor(context, R.color.colorAccent)
    // The item layout must contain both ids as TextViews, or the casts fail.
    usernameView = itemView.findViewById(R.id.textViewMessageUsernameAndTime)
    bodyView = itemView.findViewById(R.id.textViewMessageBody)
  }
}
