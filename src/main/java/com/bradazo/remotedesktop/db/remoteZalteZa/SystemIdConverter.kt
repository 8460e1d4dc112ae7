/*
 * Room converters that store a SystemId as its integer id; when reading back, ids that getSystemId
 * does not resolve become SystemId.Unknown.
 */
package com.bradazo.remotedesktop.db.remoteZalteZa

import androidx.room.TypeConverter
import com.bradazo.remotedesktop.configs.SystemId

class SystemIdConverter {

    @TypeConverter
    fun systemIdToNumber(id: SystemId): Int {
        return id.id
    }

    @TypeConverter
    fun fromNumber(id: Int): SystemId {
        return SystemId.getSystemId(id) ?: SystemId.Unknown
    }
}
