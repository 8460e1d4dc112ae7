package com.bradazo.remotedesktop.db.meetingHistory;

import android.content.Context;

import h.v.g_2;
import h.v.m_2;
import h.v.o;
import h.v.p;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Database holding meeting_history_table. Its DAO is created lazily, once per database instance.
 */
public final class MeetingHistoryDatabase_Impl extends MeetingHistoryDatabase {
  private volatile MeetingHistoryDao _meetingHistoryDao;

  @Override
  public h.x.a.c createOpenHelper(g_2 config) {
    final p _openCallback = new p(config, new p.a(1) {
      @Override
      public void createAllTables(h.x.a.b_2 _db) {
        // Must stay in step with the columns checked in onValidateSchema, since any difference
        // makes validation fail.
        _db.n("CREATE TABLE IF NOT EXISTS `meeting_history_table` (`meeting_id` TEXT NOT NULL, `last_connection_time` INTEGER NOT NULL, PRIMARY KEY(`meeting_id`))");
        _db.n("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash passed at the end of this callback. A schema change
        // has to update both together.
        _db.n("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a731f1487ef6c0135bf5642a7e6ff974')");
      }

      @Override
      public void dropAllTables(h.x.a.b_2 _db) {
        // Only the meeting table is dropped, and room_master_table stays.
        _db.n("DROP TABLE IF EXISTS `meeting_history_table`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Registered callbacks are only checked for null here, and a null entry throws
            // NullPointerException.
            Objects.requireNonNull((o.b_2) mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onCreate(h.x.a.b_2 _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull((o.b_2) mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onOpen(h.x.a.b_2 _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull((o.b_2) mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onPreMigrate(h.x.a.b_2 _db) {
        h.v.w.b_2.a(_db);
      }

      @Override
      public void onPostMigrate(h.x.a.b_2 _db) {
      }

      @Override
      public p.b_2 onValidateSchema(h.x.a.b_2 _db) {
        // Expected shape of meeting_history_table: both columns, no foreign keys, no indices. It
        // is compared with the table as read from the open file, and a mismatch reports both.
        final HashMap<String, h.v.w.c.a> _columnsMeetingHistoryTable = new HashMap<String, h.v.w.c.a>(2);
        _columnsMeetingHistoryTable.put("meeting_id", new h.v.w.c.a("meeting_id", "TEXT", true, 1, null, 1));
        _columnsMeetingHistoryTable.put("last_connection_time", new h.v.w.c.a("last_connection_time", "INTEGER", true, 0, null, 1));
        final HashSet<h.v.w.c.b_2> _foreignKeysMeetingHistoryTable = new HashSet<h.v.w.c.b_2>(0);
        final HashSet<h.v.w.c.d> _indicesMeetingHistoryTable = new HashSet<h.v.w.c.d>(0);
        final h.v.w.c _infoMeetingHistoryTable = new h.v.w.c("meeting_history_table", _columnsMeetingHistoryTable, _foreignKeysMeetingHistoryTable, _indicesMeetingHistoryTable);
        final h.v.w.c _existingMeetingHistoryTable = h.v.w.c.a(_db, "meeting_history_table");
        if (! _infoMeetingHistoryTable.equals(_existingMeetingHistoryTable)) {
          return new p.b_2(false, "meeting_history_table(com.bradazo.remotedesktop.db.meetingHistory.MeetingHistoryModel).\n"
                  + " Expected:\n" + _infoMeetingHistoryTable + "\n"
                  + " Found:\n" + _existingMeetingHistoryTable);
        }
        return new p.b_2(true, null);
      }
    }, "a731f1487ef6c0135bf5642a7e6ff974", "679a195b793dd7b3945216b096233258");
    final Context _context = config.b;
    final String _name = config.c;
    // A null context is rejected before the SQLite configuration is built.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final h.x.a.c.b_2 _sqliteConfig = new h.x.a.c.b_2(_context, _name, _openCallback, false);
    return config.a.a(_sqliteConfig);
  }

  @Override
  public m_2 createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Every table in this database must be listed here. There are no shadow tables or views.
    return new m_2(this, _shadowTablesMap, _viewTables, "meeting_history_table");
  }

  @Override
  public void clearAllTables() {
    // Clearing does disk I/O and must not run on the main thread.
    super.assertNotMainThread();
    final h.x.a.b_2 _db = super.getOpenHelper().G();
    try {
      super.beginTransaction();
      _db.n("DELETE FROM `meeting_history_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // SQLite cannot VACUUM inside a transaction, so checkpointing and vacuum run only after
      // endTransaction. The checkpoint's result cursor is closed at once.
      _db.J("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.M()) {
        _db.n("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(MeetingHistoryDao.class, MeetingHistoryDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public MeetingHistoryDao meetingHistoryDao() {
    // The volatile field lets callers skip the lock once it is set. The second check inside
    // synchronized keeps a single instance when two threads race.
    if (_meetingHistoryDao != null) {
      return _meetingHistoryDao;
    } else {
      synchronized(this) {
        if(_meetingHistoryDao == null) {
          _meetingHistoryDao = new MeetingHistoryDao_Impl(this);
        }
        return _meetingHistoryDao;
      }
    }
  }
}
