package com.bradazo.remotedesktop.db.remoteZalteZa;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Database holding control_history_model, written like the two other *Database_Impl files.
 */
public final class ZalteZaDatabase_Impl extends ZalteZaDatabase {
  private volatile ZalteZaDao _zalteZaDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `control_history_model` (`connection_id` TEXT NOT NULL, `computer_name` TEXT NOT NULL, `system_id` INTEGER NOT NULL, `last_connection_date` INTEGER NOT NULL, `encryption_on` INTEGER NOT NULL, `encryption_key` TEXT NOT NULL, `comment` TEXT, `is_computer_name_edited` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`connection_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '15bc1da153f59899f43d8082f05d105d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `control_history_model`");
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
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(8);
        _columns.put("connection_id", new TableInfo.Column("connection_id", "TEXT", true, 1, null, 1));
        _columns.put("computer_name", new TableInfo.Column("computer_name", "TEXT", true, 0, null, 1));
        _columns.put("system_id", new TableInfo.Column("system_id", "INTEGER", true, 0, null, 1));
        _columns.put("last_connection_date", new TableInfo.Column("last_connection_date", "INTEGER", true, 0, null, 1));
        _columns.put("encryption_on", new TableInfo.Column("encryption_on", "INTEGER", true, 0, null, 1));
        _columns.put("encryption_key", new TableInfo.Column("encryption_key", "TEXT", true, 0, null, 1));
        _columns.put("comment", new TableInfo.Column("comment", "TEXT", false, 0, null, 1));
        _columns.put("is_computer_name_edited", new TableInfo.Column("is_computer_name_edited", "INTEGER", true, 0, "0", 1));
        final TableInfo _info = new TableInfo("control_history_model", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(_db, "control_history_model");
        if (! _info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "control_history_model(com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel).\n"
                  + " Expected:\n" + _info + "\n"
                  + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "15bc1da153f59899f43d8082f05d105d", "15bc1da153f59899f43d8082f05d105d");
    final Context _context = config.context;
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "control_history_model");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `control_history_model`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ZalteZaDao.class, ZalteZaDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public ZalteZaDao zalteZaDao() {
    if (_zalteZaDao != null) {
      return _zalteZaDao;
    } else {
      synchronized(this) {
        if(_zalteZaDao == null) {
          _zalteZaDao = new ZalteZaDao_Impl(this);
        }
        return _zalteZaDao;
      }
    }
  }
}
