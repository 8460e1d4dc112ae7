/*
 * Room suspend queries over the control_history_model table. Insert replaces any row with the same
 * connection_id primary key, and delete matches the row by that key.
 */
package com.bradazo.remotedesktop.db.remoteZalteZa

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ZalteZaDao {

    @Query("SELECT * FROM control_history_model")
    suspend fun getAllHistory(): List<ZalteZaModel>

    @Query("SELECT * FROM control_history_model WHERE connection_id = :connectionId")
    suspend fun getItemById(connectionId: String): ZalteZaModel?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(zalteZaModel: ZalteZaModel)

    @Delete
    suspend fun delete(zalteZaModelToDelete: ZalteZaModel)
}
