/*
 * Room queries over chat_history_table keyed by server_id. They fetch every row for a server, read
 * its newest time, delete all of its rows, and insert or delete single rows. Every call is a
 * suspend function and must run from a coroutine.
 */
package com.bradazo.remotedesktop.db.chatHistory

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ChatHistoryDao {
    @Query("SELECT * FROM chat_history_table WHERE server_id=:serverId")
    suspend fun getAllByServerId(serverId: String): List<ChatHistoryModel?>?

    @Query("SELECT time FROM chat_history_table WHERE server_id=:serverId ORDER BY time DESC LIMIT 1")
    suspend fun getLastMessageTime(serverId: String): Long?

    @Query("DELETE FROM chat_history_table WHERE server_id=:serverId")
    suspend fun deleteAllById(serverId: String)

    /**
     * With IGNORE, a row whose time primary key already exists is dropped and the stored row is
     * kept unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(chatHistoryModel: ChatHistoryModel)

    @Delete
    suspend fun delete(chatHistoryModel: ChatHistoryModel)
}
