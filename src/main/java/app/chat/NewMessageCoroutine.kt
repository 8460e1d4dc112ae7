package app.chat

/**
 * Holds LOCK so this notification never overlaps the adapter reset in onResume.
 */
fun ChatFragment.onNewMessageCoroutine() {
  synchronized (ChatFragment.LOCK) {
    adapter.notifyItemInserted(adapter.messages.size)
    if (isAdded) adapter.messages.size.also { position ->
      binding.recyclerViewChat.smoothScrollToPosition(position)
    }
  }
}
