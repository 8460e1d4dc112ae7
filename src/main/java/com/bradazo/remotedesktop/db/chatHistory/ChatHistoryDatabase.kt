/*
 * Builds one process-wide Room database for chat history and hands out its DAO. getDatabase
 * returns the cached instance without locking when it exists. Otherwise it builds the database
 * once under a lock, using the application context.
 */
package com.bradazo.remotedesktop.db.chatHistory

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [ChatHistoryModel::class], version = 1, exportSchema = false)
abstract class ChatHistoryDatabase : RoomDatabase() {
    abstract fun chatHistoryDao(): ChatHistoryDao

    companion object {
        @Volatile
        private var INSTANCE: ChatHistoryDatabase? = null
        /**
         * A null context works only after an earlier call with a non-null context has created the
         * instance; otherwise this throws.
         */
        fun getDatabase(context: Context?): ChatHistoryDatabase {
            return INSTANCE ?: if (context != null) {
                synchronized(this) {
                    // INSTANCE is checked again inside the lock, so two threads that both passed
                    // the first check build only one database.
                    INSTANCE = INSTANCE ?: Room.databaseBuilder(
                        context.applicationContext,
                        ChatHistoryDatabase::class.java,
                        "chat_history_database"
                    ).build()
                    INSTANCE!!
                }
            } else {
                throw RuntimeException("DB not initializer")
            }
        }
    }
}
