/*
 * Holds one chat message tied to a server id, with its direction, author, text and time value.
 */
package com.bradazo.remotedesktop.configs

class ChatMessage(
    val serverId: String,
    val isIncomming: Boolean,
    val author: String,
    val text: String,
    val time: Long
){
    override fun toString() = "serverId = $serverId, isIncoming = $isIncomming, author = $author, time = $time, text = $text"
}
