/*
 * Room entity keyed by meeting id that records when the meeting was last connected. isExpired
 * compares that time against the device clock.
 */
package com.bradazo.remotedesktop.db.meetingHistory

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = MeetingHistoryModel.TABLE_NAME)
class MeetingHistoryModel(
    @PrimaryKey
    @ColumnInfo(name = MEETING_ID)
    val meetingId: String,

    @ColumnInfo(name = LAST_CONNECTION_TIME)
    val lastConnectionTime: Long
) {
    /**
     * True once more than one day has passed. For example, a meeting last connected 86,400,001 ms
     * ago has expired, and one connected exactly 86,400,000 ms ago has not.
     */
    fun isExpired(): Boolean {
        return (System.currentTimeMillis() - lastConnectionTime) > MILLISECOND_IN_DAY
    }

    companion object {
        const val TABLE_NAME = "meeting_history_table"
        const val MEETING_ID = "meeting_id"
        const val LAST_CONNECTION_TIME =  "last_connection_time"
        /**
         * 24 * 60 * 60 * 1000 = 86,400,000, which fits in an Int and is widened to Long for the
         * comparison.
         */
        private const val MILLISECOND_IN_DAY: Int = (24 * 60 * 60 * 1000)
    }
}
