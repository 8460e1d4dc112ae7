/*
 * Room database holding the ZalteZaModel table at schema version 3, with the Date and SystemId
 * converters registered. getDatabase lazily builds one shared instance under a lock. It adds the
 * two migrations, so older files gain the comment and is_computer_name_edited columns. Once the
 * instance is built, it is returned even for a null context; before then a context is required.
 */
package com.bradazo.remotedesktop.db.remoteZalteZa

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [ZalteZaModel::class], version = 3)
@TypeConverters(value = [DateConverter::class, SystemIdConverter::class])
abstract class ZalteZaDatabase : RoomDatabase() {

    abstract fun zalteZaDao(): ZalteZaDao

    companion object {

        private const val DATABASE_NAME: String = "history_database"

        /**
         * Volatile so a thread reading it outside the lock sees an instance fully published by
         * another thread.
         */
        @Volatile
        private var INSTANCE: ZalteZaDatabase? = null

        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE control_history_model ADD COLUMN comment TEXT")
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // NOT NULL default 0 fills existing rows with false and matches the defaultValue
                // declared on the entity column.
                database.execSQL("ALTER TABLE control_history_model ADD COLUMN is_computer_name_edited INTEGER NOT NULL default 0")
            }
        }

        fun getDatabase(context: Context?): ZalteZaDatabase {
            val appDatabase: ZalteZaDatabase? = INSTANCE
            if (appDatabase != null) {
                return appDatabase
            } else if (context != null) {
                synchronized(this) {
                    // Checked again inside the lock, so two threads that both saw null do not
                    // build two databases.
                    INSTANCE?.let { return it }
                    val appDatabaseNew: ZalteZaDatabase =
                        Room.databaseBuilder(
                            context.applicationContext,
                            ZalteZaDatabase::class.java,
                            DATABASE_NAME
                        )
                            .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                            .build()
                    INSTANCE = appDatabaseNew
                    return appDatabaseNew
                }
            } else throw RuntimeException("DB not initializer")
        }

    }
}
