/*
 * Native entry points for sending chat messages and typing notifications.
 */
package com.bradazo.remotedesktop.bridge.clientControl

class ChatControlBridge {
    external fun chatTypeNotification(isTyping: Boolean)

    external fun sendMessage(
        author: String,
        message: String,
    )
}
