/*
 * Builds and validates the SQLite database behind MeetingHistoryDatabase and hands out its single
 * DAO. createOpenHelper wires up a RoomOpenHelper whose delegate does four jobs: it creates
 * meeting_history_table and Room's master table, drops the entity table on a destructive
 * migration, records the opened database and starts invalidation tracking on open, and checks that
 * the live table matches the expected columns. createInvalidationTracker registers that one table
 * for change notifications, and clearAllTables empties it. meetingHistoryDao lazily builds one
 * MeetingHistoryDao_Impl that every caller shares.
 */
package com.bradazo.remotedesktop.db.meetingHistory;

import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class MeetingHistoryDatabase_Impl extends MeetingHistoryDatabase {
  /**
   * volatile so that the unsynchronized first read in meetingHistoryDao sees an instance fully
   * published under the lock.
   */
  private volatile MeetingHistoryDao _meetingHistoryDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 1 passed to the delegate is the schema version; the two strings after the delegate are
    // the identity hashes that Room compares with room_master_table to detect a schema change.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // meeting_id is both NOT NULL and the primary key, which is what lets the DAO's
        // insert-or-replace overwrite an existing id instead of adding a row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `meeting_history_table` (`meeting_id` TEXT NOT NULL, `last_connection_time` INTEGER NOT NULL, PRIMARY KEY(`meeting_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the same identity hash string that is passed to RoomOpenHelper below; Room reads
        // it back on later opens to tell whether the on-disk schema matches.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a731f1487ef6c0135bf5642a7e6ff974')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity table is dropped here; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `meeting_history_table`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull((RoomDatabase.Callback) mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull((RoomDatabase.Callback) mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase has to be set before internalInitInvalidationTracker, which sets up tracking
        // on this same connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull((RoomDatabase.Callback) mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers before a migration runs; this schema declares no FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected columns: meeting_id is TEXT, not null and first in the primary key;
        // last_connection_time is INTEGER, not null and outside the key (0).
        final HashMap<String, TableInfo.Column> _columnsMeetingHistoryTable = new HashMap<String, TableInfo.Column>(2);
        _columnsMeetingHistoryTable.put("meeting_id", new TableInfo.Column("meeting_id", "TEXT", true, 1, null, 1));
        _columnsMeetingHistoryTable.put("last_connection_time", new TableInfo.Column("last_connection_time", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMeetingHistoryTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMeetingHistoryTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMeetingHistoryTable = new TableInfo("meeting_history_table", _columnsMeetingHistoryTable, _foreignKeysMeetingHistoryTable, _indicesMeetingHistoryTable);
        final TableInfo _existingMeetingHistoryTable = TableInfo.read(_db, "meeting_history_table");
        // TableInfo.equals compares columns, foreign keys and indices. Any mismatch, such as a
        // TEXT column where INTEGER is expected, returns a failed result that carries both
        // descriptions, so opening the database fails with a readable message.
        if (! _infoMeetingHistoryTable.equals(_existingMeetingHistoryTable)) {
          return new RoomOpenHelper.ValidationResult(false, "meeting_history_table(com.bradazo.remotedesktop.db.meetingHistory.MeetingHistoryModel).\n"
                  + " Expected:\n" + _infoMeetingHistoryTable + "\n"
                  + " Found:\n" + _existingMeetingHistoryTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a731f1487ef6c0135bf5642a7e6ff974", "679a195b793dd7b3945216b096233258");
    final Context _context = config.context;
    final String _name = config.name;
    // A null context is rejected before the SQLite helper configuration is built from it.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // With no shadow tables or views, both maps stay empty and only meeting_history_table is
    // observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "meeting_history_table");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, because the delete, the checkpoint and VACUUM below all
    // do blocking disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `meeting_history_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction has ended, a full WAL checkpoint writes pending log pages into the
      // main file and VACUUM then compacts it. VACUUM is skipped while an outer transaction is
      // still open, because SQLite will not VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO interface to the converter list reported by its implementation, which is empty.
    _typeConvertersMap.put(MeetingHistoryDao.class, MeetingHistoryDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public MeetingHistoryDao meetingHistoryDao() {
    // Double-checked locking: the first check avoids the lock once the DAO exists, and the second
    // check inside synchronized stops two threads that both saw null from building two instances.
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
