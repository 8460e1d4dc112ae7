package com.bradazo.remotedesktop.db.chatHistory;

import android.content.Context;

import h.v.g_2;
import h.v.m_2;
import h.v.o;
import h.v.p;
import h.x.a.b_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ChatHistoryDatabase_Impl extends ChatHistoryDatabase {
    /**
     * volatile lets the double-checked lock below hand out a fully built DAO; at most one is
     * created per database.
     */
    private volatile ChatHistoryDao _chatHistoryDao;

    @Override // com.bradazo.remotedesktop.db.chatHistory.ChatHistoryDatabase
    public ChatHistoryDao chatHistoryDao() {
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
    public h.x.a.c createOpenHelper(g_2 configuration) {
        p openHelperCallback = new p(configuration, new p.a(1) {
            @Override
            public void createAllTables(b_2 db) {
                // Must stay identical to the expected columns in onValidateSchema, or validation
                // fails on every open.
                db.n("CREATE TABLE IF NOT EXISTS `chat_history_table` (`time` INTEGER NOT NULL, `server_id` TEXT NOT NULL, `is_incoming` INTEGER NOT NULL, `author` TEXT NOT NULL, `text` TEXT NOT NULL, PRIMARY KEY(`time`))");
                db.n("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This identity string equals the first string passed to the helper below; change
                // both together.
                db.n("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '10bd3604264763da87938bb379366886')");
            }

            @Override
            public void dropAllTables(b_2 db) {
                db.n("DROP TABLE IF EXISTS `chat_history_table`");
                if (ChatHistoryDatabase_Impl.this.mCallbacks != null) {
                    int size = ChatHistoryDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        Objects.requireNonNull((o.b_2) ChatHistoryDatabase_Impl.this.mCallbacks.get(i));
                    }
                }
            }

            @Override
            public void onCreate(b_2 db) {
                if (ChatHistoryDatabase_Impl.this.mCallbacks != null) {
                    int size = ChatHistoryDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        Objects.requireNonNull((o.b_2) ChatHistoryDatabase_Impl.this.mCallbacks.get(i));
                    }
                }
            }

            @Override
            public void onOpen(b_2 db) {
                // The opened database is stored before the invalidation tracker is set up with it.
                ChatHistoryDatabase_Impl.this.mDatabase = db;
                ChatHistoryDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (ChatHistoryDatabase_Impl.this.mCallbacks != null) {
                    int size = ChatHistoryDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        Objects.requireNonNull((o.b_2) ChatHistoryDatabase_Impl.this.mCallbacks.get(i));
                    }
                }
            }

            @Override
            public void onPreMigrate(b_2 db) {
                h.v.w.b_2.a(db);
            }

            @Override
            public void onPostMigrate(b_2 db) {
            }

            @Override
            public p.b_2 onValidateSchema(b_2 db) {
                HashMap hashMap = new HashMap(5);
                hashMap.put("time", new h.v.w.c.a("time", "INTEGER", true, 1, null, 1));
                hashMap.put("server_id", new h.v.w.c.a("server_id", "TEXT", true, 0, null, 1));
                hashMap.put("is_incoming", new h.v.w.c.a("is_incoming", "INTEGER", true, 0, null, 1));
                hashMap.put("author", new h.v.w.c.a("author", "TEXT", true, 0, null, 1));
                hashMap.put("text", new h.v.w.c.a("text", "TEXT", true, 0, null, 1));
                h.v.w.c expected = new h.v.w.c("chat_history_table", hashMap, new HashSet(0), new HashSet(0));
                h.v.w.c existing = h.v.w.c.a(db, "chat_history_table");
                if (expected.equals(existing)) {
                    return new p.b_2(true, null);
                }
                // The message holds both the expected and the found schema, so the differing
                // column can be seen.
                return new p.b_2(false, "chat_history_table(com.bradazo.remotedesktop.db.chatHistory.ChatHistoryModel).\n Expected:\n" + expected + "\n Found:\n" + existing);
            }
        }, "10bd3604264763da87938bb379366886", "91fcf74046386df493845472311c8b0e");
        Context context = configuration.b;
        String name = configuration.c;
        // A null context fails fast here with IllegalArgumentException.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        h.x.a.c.b_2 helperConfiguration = new h.x.a.c.b_2(context, name, openHelperCallback, false);
        return configuration.a.a(helperConfiguration);
    }

    @Override
    public m_2 createInvalidationTracker() {
        // chat_history_table is the only table named here; a new table needs adding here too.
        return new m_2(this, new HashMap(0), new HashMap(0), "chat_history_table");
    }

    @Override
    public void clearAllTables() {
        // Called first, so no database work starts before the main-thread check.
        super.assertNotMainThread();
        b_2 db = super.getOpenHelper().G();
        try {
            super.beginTransaction();
            db.n("DELETE FROM `chat_history_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint copies the log into the main file,
            // and its cursor is closed at once.
            db.J("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.M()) {
                // SQLite rejects VACUUM inside a transaction, which is why it follows
                // endTransaction.
                db.n("VACUUM");
            }
        }
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        hashMap.put(ChatHistoryDao.class, ChatHistoryDao_Impl.getRequiredConverters());
        return hashMap;
    }
}
