package app.chat

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.core.CoreServiceSingleton
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.configs.ChatMessage
import java.util.Calendar
import java.util.Date

class ChatMessageAdapter(private val registrator: ContextMenuRegistrar) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  /**
   * The list belongs to the singleton, so messages survive fragment recreation. The adapter keeps
   * no copy of its own.
   */
  private val chatMessages = CoreServiceSingleton.instance.chatMessages

  val messages get() = chatMessages

  override fun getItemCount() = messages.size

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val holder = holder as ChatMessageViewHolder
    val msg: ChatMessage = messages[position]

    // Incoming messages are start-aligned in the hint color; outgoing ones are end-aligned in the
    // accent color.
    if (msg.isIncomming) {
      holder.usernameView.setTextColor(holder.hintColor)
      holder.usernameView.gravity = Gravity.START
      holder.bodyView.gravity = Gravity.START
    } else {
      holder.usernameView.setTextColor(holder.accentColor)
      holder.usernameView.gravity = Gravity.END
      holder.bodyView.gravity = Gravity.END
    }

    val calendar = Calendar.getInstance()
    calendar.time = Date(msg.time)

    // The time is zero-padded and uses the default time zone, e.g. 9:05 shows as "09 : 05".
    var hh = calendar[Calendar.HOUR_OF_DAY].toString()
    if (hh.length == 1) {
      hh = "0$hh"
    }
    var mm = calendar[Calendar.MINUTE].toString()
    if (mm.length == 1) {
      mm = "0$mm"
    }
    holder.usernameView.text = "${msg.author} ($hh : $mm)"
    holder.bodyView.text = msg.text
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {


    val itemView = LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_message, parent, false)
    val chatMessageViewHolder = ChatMessageViewHolder(itemView)
    // Registered once per created holder rather than per bind, because holders are reused.
    registrator.registerForContextMenu(chatMessageViewHolder.bodyView)
    return chatMessageViewHolder
  }
}
