package app.chat

import android.os.Handler
import android.util.Log
import android.view.View
import app.core.CoreServiceSingleton
import app.ui.binding.SearchBinding

class ChatPresenter {
        var listener: MessageCallback? = null
      var binding: SearchBinding? = null

  /**
   * Keyed by client id, so a repeated typing event replaces that client's name instead of adding a
   * second entry.
   */
  private val typingUsers = HashMap<String, String>(4)
  val typingTimeoutMillis = 8000L
  fun setUserTyping(clientId: String, computerName: String, isTyping: Boolean) {
    if (isTyping) {
      typingUsers.put(clientId, computerName)
    } else {
      typingUsers.remove(clientId)
    }
    // For example, names PC1 and PC2 give "PC1, PC2 is typing...". HashMap order is unspecified,
    // and an empty map gives null, which hides the indicator.
    val enumeratedUsersText =
      if (typingUsers.isEmpty()) {
        null
      } else StringBuilder().also { stringBuilder: StringBuilder ->
        typingUsers.entries.forEachIndexed { index: Int, entry: Map.Entry<String, String> ->
          stringBuilder.append(entry.value)
          if (index < typingUsers.size - 1) {
            stringBuilder.append(", ")
          }
        }
      }.append(" is typing...").toString()

    enumeratedUsersText?.let { presentableText ->
      binding?.textViewIsTyping?.let { textView ->
        textView.visibility = View.VISIBLE
        textView.text = presentableText
      }
    } ?: run {
      // INVISIBLE keeps the view's space, so the layout does not shift.
      binding?.textViewIsTyping?.visibility = View.INVISIBLE
    }
  }
      fun hideKeyboard() {
        binding?.messageEditText?.let {
          CoreServiceSingleton.instance.hideSoftKeyboard(it)
        }
      }

      fun clearInputFocus() {
        binding?.messageEditText?.clearFocus()
      }

      /**
       * Rebinds every row, so messages added while the list was not shown appear.
       */
      fun refresh() {
        binding?.recyclerViewChat?.adapter?.notifyDataSetChanged()
      }

      fun requestMessageFocus() {
        Log.d("ChatPresenter", "focus requested ${binding?.messageEditText}")
        // The binding is read again when the delay expires, so focus is skipped if the view was
        // destroyed in the meantime.
        binding?.messageEditText?.postDelayed({
          binding?.messageEditText?.requestFocus()
        }, 200)
      }
      /**
       * Handler() binds to the looper of the thread that creates the presenter, which is the
       * fragment's main thread.
       */
      val handler = Handler()
      val hideTypingRunnable = DisableNotificationRunnable.INSTANCE
    }
