/*
 * Builds the Room database behind the chat history DAO. It hands out one lazily created
 * ChatHistoryDao_Impl and supplies the open helper that creates, validates and opens
 * chat_history_table at schema version 1. On each open, the helper stores the live connection and
 * starts the invalidation tracker, which watches that one table. Room checks the identity hash
 * written into room_master_table at creation against the hash passed to RoomOpenHelper.
 * clearAllTables empties the table and then compacts the file.
 */
package com.bradazo.remotedesktop.db.chatHistory;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ChatHistoryDatabase_Impl extends ChatHistoryDatabase {
    private volatile ChatHistoryDao _chatHistoryDao;

    @Override // com.bradazo.remotedesktop.db.chatHistory.ChatHistoryDatabase
    public ChatHistoryDao chatHistoryDao() {
        // This is double-checked locking. The volatile field lets the fast path skip the lock once
        // the DAO is set, and the second null check under the lock stops two threads from each
        // creating a DAO.
        if (this._chatHistoryDao != null) {
            return this._chatHistoryDao;
        }
        synchronized (this) {
            if (this._chatHistoryDao == null) {
                this._chatHistoryDao = new ChatHistoryDao_Impl(this);
            }
        }
        return this._chatHistoryDao;
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) is the schema version. The two strings after the delegate are the identity
        // hash, which must equal the one inserted in createAllTables, and a legacy hash.
        RoomOpenHelper openHelperCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Every column is NOT NULL and time alone is the primary key, matching the Column
                // entries in onValidateSchema. Changing one without the other makes validation
                // fail on open.
                db.execSQL("CREATE TABLE IF NOT EXISTS `chat_history_table` (`time` INTEGER NOT NULL, `server_id` TEXT NOT NULL, `is_incoming` INTEGER NOT NULL, `author` TEXT NOT NULL, `text` TEXT NOT NULL, PRIMARY KEY(`time`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '10bd3604264763da87938bb379366886')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Only the data table is dropped; room_master_table stays.
                db.execSQL("DROP TABLE IF EXISTS `chat_history_table`");
                if (ChatHistoryDatabase_Impl.this.mCallbacks != null) {
                    int size = ChatHistoryDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        Objects.requireNonNull((RoomDatabase.Callback) ChatHistoryDatabase_Impl.this.mCallbacks.get(i));
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (ChatHistoryDatabase_Impl.this.mCallbacks != null) {
                    int size = ChatHistoryDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        Objects.requireNonNull((RoomDatabase.Callback) ChatHistoryDatabase_Impl.this.mCallbacks.get(i));
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Stores the open connection for the base class and starts the invalidation
                // tracker on it, each time the database opens.
                ChatHistoryDatabase_Impl.this.mDatabase = db;
                ChatHistoryDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (ChatHistoryDatabase_Impl.this.mCallbacks != null) {
                    int size = ChatHistoryDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        Objects.requireNonNull((RoomDatabase.Callback) ChatHistoryDatabase_Impl.this.mCallbacks.get(i));
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes Room's FTS sync triggers before any migration runs.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                HashMap columns = new HashMap(5);
                // The Column arguments are name, SQL type, not-null flag, primary key position (1
                // for time, 0 elsewhere), default value and a source flag.
                columns.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, 1));
                columns.put("server_id", new TableInfo.Column("server_id", "TEXT", true, 0, null, 1));
                columns.put("is_incoming", new TableInfo.Column("is_incoming", "INTEGER", true, 0, null, 1));
                columns.put("author", new TableInfo.Column("author", "TEXT", true, 0, null, 1));
                columns.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, 1));
                // The two empty sets mean no foreign keys and no indices are expected for the
                // table.
                TableInfo expected = new TableInfo("chat_history_table", columns, new HashSet(0), new HashSet(0));
                TableInfo existing = TableInfo.read(db, "chat_history_table");
                if (expected.equals(existing)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                // The failure message prints both the expected and the found table layouts, so a
                // schema mismatch can be diagnosed.
                return new RoomOpenHelper.ValidationResult(false, "chat_history_table(com.bradazo.remotedesktop.db.chatHistory.ChatHistoryModel).\n Expected:\n" + expected + "\n Found:\n" + existing);
            }
        }, "10bd3604264763da87938bb379366886", "91fcf74046386df493845472311c8b0e");
        Context context = configuration.context;
        String name = configuration.name;
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(openHelperCallback).build();
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean there are no shadow tables and no views, so only
        // chat_history_table is observed.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "chat_history_table");
    }

    @Override
    public void clearAllTables() {
        // This throws if called on the main thread, so the blocking delete, checkpoint and VACUUM
        // run off the UI thread.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `chat_history_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a FULL WAL checkpoint writes logged pages back to the
            // main file, and VACUUM then shrinks it. VACUUM is skipped while an outer transaction
            // is still open, because SQLite cannot vacuum inside one.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap typeConverters = new HashMap();
        // Maps the DAO class to its converter list, which is empty.
        typeConverters.put(ChatHistoryDao.class, ChatHistoryDao_Impl.getRequiredConverters());
        return typeConverters;
    }
}
