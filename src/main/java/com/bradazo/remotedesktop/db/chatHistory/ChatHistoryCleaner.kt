/*
 * Deletes all chat rows for a meeting once its newest message is more than one day old. It reads
 * the latest time through the chat DAO and compares it against the current clock; the meeting id
 * is used as the server_id key.
 */
package com.bradazo.remotedesktop.db.chatHistory

import android.content.Context

abstract class ChatHistoryCleaner {
    companion object {
        private const val MILLISECOND_IN_DAY: Int = (24 * 60 * 60 * 1000)

        private fun historyIsExpired(lastTime: Long): Boolean {
            return (System.currentTimeMillis() - lastTime) > MILLISECOND_IN_DAY
        }


        suspend fun checkExpiredChatHistoryByMeetingId(context: Context, meetingId: String) {
            val dao = ChatHistoryDatabase.getDatabase(context).chatHistoryDao()

            val lastTime = dao.getLastMessageTime(meetingId)
            // A null time means the meeting has no messages, so there is nothing to expire.
            if(lastTime != null) {
                if(historyIsExpired(lastTime)){
                    dao.deleteAllById(meetingId)
                }
            }
        }
    }
}
