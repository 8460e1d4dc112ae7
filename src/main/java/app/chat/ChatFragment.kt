package app.chat

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.addressbook.BroadcastImagePresenter
import app.core.CoreServiceSingleton
import app.cursor2.CoroutineHelpers.isActivityAlive as isActivityVisible
import app.ui.binding.SearchBinding
import app.ui.listeners.HostFragment
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.activity.BroadcastImageActivity
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener

/**
 * Hosts the chat list and input. The presenter survives in the singleton's object cache, so it can
 * outlive this view and must never keep a destroyed binding.
 */
class ChatFragment : HostFragment(), ContextMenuRegistrar {
  companion object {
    val LOCK: Any = Any()
  }

  var _binding: SearchBinding? = null
  val binding: SearchBinding get() = _binding!!
  var adapter = ChatMessageAdapter(this)

  // The presenter is cached in the singleton so it outlives the fragment instance
  private val presenterLazy: Lazy<ChatPresenter> = lazy {
    val cached = CoreServiceSingleton.instance.objectCache.get(ChatFragment::class.java)
    var callbackReceiver: ChatPresenter? = null
    if (cached != null) {
      try {
        // If the cached object is not a ChatPresenter, the failed cast leaves this null, so a
        // fresh presenter replaces the cache entry.
        callbackReceiver = cached as ChatPresenter
      } catch (e: Exception) {
      }
    }
    if (callbackReceiver == null) {
      callbackReceiver = ChatPresenter()
      // Sent messages travel through this listener. The cast throws if the registered presenter is
      // not a BroadcastImagePresenter.
      callbackReceiver.listener = CoreServiceSingleton.instance.getPresenter(BroadcastImageActivity::class.java) as BroadcastImagePresenter
      CoreServiceSingleton.instance.objectCache.put(ChatFragment::class.java, callbackReceiver)
    }
    callbackReceiver
  }
  val presenter: ChatPresenter get() = presenterLazy.value

  override fun registerForContextMenu(textView: TextView) {
    registerForContextMenu(textView as View)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val view = inflater.inflate(R.layout.fragment_chat, container, false)
    _binding = SearchBinding.bind(view)

    // With no activity the view is returned without listeners, since the keyboard listener below
    // needs a non-null activity.
    activity ?: return binding.rootView

    binding.recyclerViewChat.let { recyclerView ->
      recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
      recyclerView.adapter = adapter
    }

    binding.messageEditText.addTextChangedListener(object: TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        // Empty text cancels any pending hide and reports not typing straight away.
        if (s == null || s.isEmpty()) {
          presenter.handler.removeCallbacks(presenter.hideTypingRunnable)
          CoreServiceSingleton.instance.clientControlBridge.chatTypeNotification(false)
        } else {
          // Each edit re-arms the timeout, so the runnable fires typingTimeoutMillis (8000 ms)
          // after the last keystroke, not the first.
          presenter.handler.removeCallbacks(presenter.hideTypingRunnable)
          presenter.handler.postDelayed(presenter.hideTypingRunnable, presenter.typingTimeoutMillis)
          CoreServiceSingleton.instance.clientControlBridge.chatTypeNotification(true)
        }
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

      }
    })

    // Tied to the view's lifecycle, so the listener goes with the view.
    KeyboardVisibilityEvent.setEventListener(activity!!, viewLifecycleOwner, object : KeyboardVisibilityEventListener {
      override fun onVisibilityChanged(isOpen: Boolean) {
        if (isOpen) {
          // The callback can arrive after onDestroyView, hence the nullable binding.
          _binding?.recyclerViewChat?.smoothScrollToPosition(adapter.messages.size)
        }
      }
    })

    binding.buttonSendMessage.setOnClickListener {
      // Whitespace-only input is trimmed to empty and never sent.
      val message = binding.messageEditText.text.toString().trim()
      if (message.isEmpty()) {
        return@setOnClickListener
      }

      presenter.listener?.onMessageReceived(message)

      // The field is cleared even when no listener is set and nothing was sent.
      binding.messageEditText.text.clear()
    }
    return binding.rootView
  }

  override fun onDestroyView() {
    // Both references are cleared so the cached presenter does not hold the destroyed view.
    _binding = null
    presenter.binding = null
    super.onDestroyView()
  }

  override fun onResume() {
    super.onResume()
    if (isActivityVisible(activity)) {
      // After 500 ms the adapter is detached and reattached to rebind every row. LOCK keeps this
      // from interleaving with an insert notification.
      binding.messageEditText.postDelayed({
        synchronized (LOCK) {
          _binding?.recyclerViewChat?.let { recyclerViewChat ->
            (recyclerViewChat).adapter = null
            (recyclerViewChat).adapter = adapter
          }
        }
      }, 500)
    }
  }

  override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
    menu.add(Menu.NONE, v.id, Menu.NONE, R.string.chat_fragment_copy_menu_copy)
    // Requires an attached activity; a null result fails the cast. The text is copied as soon as
    // the menu is built, before any item is chosen.
    val clipboard = activity?.getSystemService("clipboard") as ClipboardManager
    val clip = ClipData.newPlainText("label", (v as TextView).text)
    clipboard.setPrimaryClip(clip)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Posted so the presenter gets the binding only once the view is attached; hiding the keyboard
    // and requesting focus depend on it.
    binding.rootView.post {
      presenter.binding = _binding
      presenter.hideKeyboard()
      presenter.requestMessageFocus()
    }

    // Refreshes the typing indicator
    presenter.setUserTyping(" ", " ", false)
  }
}
