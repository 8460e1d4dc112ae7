/*
 * Room entity for one chat message row, converted to and from ChatMessage. time is the primary
 * key, so two messages with the same millisecond share one row. equals compares all five fields.
 * hashCode hashes the toString text, which lists the same five fields, so equal objects always
 * hash equally.
 */
package com.bradazo.remotedesktop.db.chatHistory

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.bradazo.remotedesktop.configs.ChatMessage

@Entity(tableName = ChatHistoryModel.TABLE_NAME)
class ChatHistoryModel(
    @PrimaryKey
    @ColumnInfo(name = TIME)
    val time: Long,

    @ColumnInfo(name = SERVER_ID)
    var serverId: String,

    @ColumnInfo(name = IS_INCOMING)
    val isIncomming: Boolean,

    @ColumnInfo(name = AUTHOR)
    val author: String,

    @ColumnInfo(name = TEXT)
    val text: String
) {
    /**
     * Copies each field from a ChatMessage. getChatMessage passes them back in ChatMessage's own
     * argument order: serverId first, time last.
     */
    constructor(message: ChatMessage) : this(
        message.time,
        message.serverId,
        message.isIncomming,
        message.author,
        message.text
    )

    override fun equals(other: Any?): Boolean {
        if (other is ChatHistoryModel)
            return (other.serverId == serverId &&
                    other.isIncomming == isIncomming &&
                    other.author == author &&
                    other.text == text &&
                    other.time == time)
        return false
    }

    /**
     * Hashing toString keeps hashCode consistent with equals, but it rebuilds the whole string on
     * every call.
     */
    override fun hashCode(): Int {
        return this.toString().hashCode()
    }

    fun getChatMessage(): ChatMessage{
        return ChatMessage(serverId, isIncomming, author, text, time)
    }

    override fun toString(): String {
        return "TIME = $time" +
            "\nSERVER_ID = $serverId" +
            "\nIS_INCOMING = $isIncomming" +
            "\nAUTHOR = $author" +
            "\nTEXT = $text"
    }


    companion object {
        /**
         * These names feed the entity annotations and must match the literal column names written
         * in ChatHistoryDao's SQL.
         */
        const val TABLE_NAME = "chat_history_table"
        const val TIME = "time"
        const val SERVER_ID = "server_id"
        const val IS_INCOMING = "is_incoming"
        const val AUTHOR = "author"
        const val TEXT = "text"
    }
}
