/*
 * Room converters that store a Date as its millisecond Long and rebuild it, with null passed
 * through both ways.
 */
package com.bradazo.remotedesktop.db.remoteZalteZa

import androidx.room.TypeConverter
import java.util.Date

class DateConverter {

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time
    }

    @TypeConverter
    fun fromTimestamp(timestamp: Long?): Date? {
        return timestamp?.let { Date(it) }
    }
}
