/*
 * Builds one process-wide Room database for meeting history and hands out its DAO. A cached
 * instance is returned without locking. The first call builds the database under a lock from the
 * application context, and a call with a null context throws if nothing has been built yet.
 */
package com.bradazo.remotedesktop.db.meetingHistory

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [MeetingHistoryModel::class], version = 1, exportSchema = false)
abstract class MeetingHistoryDatabase : RoomDatabase() {
    abstract fun meetingHistoryDao(): MeetingHistoryDao

    companion object {
        @Volatile
        private var INSTANCE: MeetingHistoryDatabase? = null
        fun getDatabase(context: Context?): MeetingHistoryDatabase {
            return INSTANCE ?: if (context != null) {
                // INSTANCE is checked again inside the lock, so threads that race past the
                // unlocked check share a single database.
                synchronized(this) {
                    INSTANCE = INSTANCE ?: Room.databaseBuilder(
                        context.applicationContext,
                        MeetingHistoryDatabase::class.java,
                        "meeting_database"
                    ).build()
                    INSTANCE!!
                }
            } else {
                throw RuntimeException("DB not initializer")
            }
        }
    }
}
