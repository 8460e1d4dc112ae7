/*
 * Room access to meeting_history_table by meeting_id. It can look up one row, insert a row, or
 * delete a row.
 */
package com.bradazo.remotedesktop.db.meetingHistory

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface MeetingHistoryDao {
    @Query("SELECT * FROM meeting_history_table WHERE meeting_id=:meetingId")
    suspend fun getHistoryById(meetingId: String): MeetingHistoryModel

    /**
     * REPLACE means inserting an existing meeting id overwrites its stored last connection time.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(meetingModel: MeetingHistoryModel)

    @Delete
    suspend fun delete(meetingModel: MeetingHistoryModel)
}
