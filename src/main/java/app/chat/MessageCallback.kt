package app.chat

/**
 * Receives outgoing chat text, already trimmed and never empty.
 */
interface MessageCallback {
  fun onMessageReceived(message: String)
}
