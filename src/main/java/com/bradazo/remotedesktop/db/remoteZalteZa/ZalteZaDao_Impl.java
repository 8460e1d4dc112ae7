/*
 * Implements ZalteZaDao over a RoomDatabase, storing each ZalteZaModel as one row of
 * control_history_model keyed by connection_id. Writes go through two adapters built in the
 * constructor. The first is an insert-or-replace that binds all eight fields, passing the SystemId
 * and Date values through SystemIdConverter and DateConverter and storing booleans as 1 or 0. The
 * second is a delete that binds only the id. Reads rebuild models column by column through the
 * same converter instances, either as the whole table sorted newest first or as a single row by
 * id. All four operations run through CoroutinesRoom.execute, so the caller suspends on its
 * Continuation.
 */
package com.bradazo.remotedesktop.db.remoteZalteZa;

import androidx.room.CoroutinesRoom;
import android.database.Cursor;
import android.os.CancellationSignal;

import com.bradazo.remotedesktop.configs.SystemId;

import androidx.room.util.CursorUtil;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public final class ZalteZaDao_Impl implements ZalteZaDao {
  private final RoomDatabase database;

  /**
   * One instance of each converter is kept per DAO and shared by the insert binding and both
   * readers, so every write and read goes through the same objects.
   */
  private final SystemIdConverter systemIdConverter = new SystemIdConverter();

  private final DateConverter dateConverter = new DateConverter();

  private final EntityInsertionAdapter<ZalteZaModel> insertionAdapterOfZalteZaModel;

  private final EntityDeletionOrUpdateAdapter<ZalteZaModel> deletionAdapterOfZalteZaModel;

  public ZalteZaDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapterOfZalteZaModel = new EntityInsertionAdapter<ZalteZaModel>(database) {
      @Override
      public String createQuery() {
        // The column order fixes the placeholder numbers used in bind, running from 1 for
        // connection_id to 8 for is_computer_name_edited. Replacing on conflict means that saving
        // an existing connection_id overwrites every column of that row.
        return "INSERT OR REPLACE INTO `control_history_model` (`connection_id`,`computer_name`,`system_id`,`last_connection_date`,`encryption_on`,`encryption_key`,`comment`,`is_computer_name_edited`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ZalteZaModel value) {
        if (value.getConnectionId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getConnectionId());
        }
        // Each nullable text field binds SQL NULL for a null value, and the readers turn NULL back
        // into null through their isNull checks.
        if (value.getComputerName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getComputerName());
        }
        // The system id has no null branch: whatever int systemIdToNumber returns is bound into
        // column 3.
        stmt.bindLong(3, systemIdConverter.systemIdToNumber(value.getSystemId()));
        // A null result from dateToTimestamp is stored as SQL NULL, and the readers pass that NULL
        // back to fromTimestamp as null.
        final Long _tmp_1 = dateConverter.dateToTimestamp(value.getLastConnectionDate());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the readers treat any
        // nonzero value as true.
        final int _tmp_2 = value.getEncryptionOn() ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        if (value.getEncryptionKey() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEncryptionKey());
        }
        if (value.getComment() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getComment());
        }
        final int _tmp_3 = value.isComputerNameEdited() ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
      }
    };
    this.deletionAdapterOfZalteZaModel = new EntityDeletionOrUpdateAdapter<ZalteZaModel>(database) {
      @Override
      public String createQuery() {
        // Only connection_id is matched, so the other fields of the passed model need not equal
        // the stored row.
        return "DELETE FROM `control_history_model` WHERE `connection_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ZalteZaModel value) {
        if (value.getConnectionId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getConnectionId());
        }
      }
    };
  }

  @Override
  public Object insert(final ZalteZaModel item, Continuation<? super Unit> continuation) {
    // Runs in a write transaction; if insert throws, setTransactionSuccessful is skipped and
    // endTransaction in the finally block rolls the write back.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          insertionAdapterOfZalteZaModel.insert(item);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final ZalteZaModel item, Continuation<? super Unit> continuation) {
    // Same transaction pattern as insert; a model whose connection_id matches no row deletes
    // nothing and still completes normally.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          deletionAdapterOfZalteZaModel.handle(item);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAllHistory(Continuation<? super List<ZalteZaModel>> continuation) {
    // Takes no bind arguments. DESC order puts the latest connection first, and rows with a NULL
    // date come after all dated ones because SQLite sorts NULL lowest.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM control_history_model ORDER BY last_connection_date DESC", 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<ZalteZaModel>>() {
      @Override
      public List<ZalteZaModel> call() {
        // The cursor is read fully inside the callable, and the finally block closes it and
        // releases the pooled statement even if mapping throws.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column indexes are looked up by name once, before the loop, so the mapping does not
          // depend on the column order of SELECT *; a missing column throws instead of returning
          // -1.
          final int _cursorIndexOfConnectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_id");
          final int _cursorIndexOfComputerName = CursorUtil.getColumnIndexOrThrow(_cursor, "computer_name");
          final int _cursorIndexOfSystemId = CursorUtil.getColumnIndexOrThrow(_cursor, "system_id");
          final int _cursorIndexOfLastConnectionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_connection_date");
          final int _cursorIndexOfEncryptionOn = CursorUtil.getColumnIndexOrThrow(_cursor, "encryption_on");
          final int _cursorIndexOfEncryptionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encryption_key");
          final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
          final int _cursorIndexOfIsComputerNameEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "is_computer_name_edited");
          // Presized to the row count; an empty table yields an empty list, not null.
          final List<ZalteZaModel> _result = new ArrayList<ZalteZaModel>(_cursor.getCount());
          // moveToNext starts before the first row, so every row, including the first, is visited
          // exactly once.
          while(_cursor.moveToNext()) {
            final ZalteZaModel _item;
            final String _tmpConnectionId;
            if (_cursor.isNull(_cursorIndexOfConnectionId)) {
              _tmpConnectionId = null;
            } else {
              _tmpConnectionId = _cursor.getString(_cursorIndexOfConnectionId);
            }
            final String _tmpComputerName;
            if (_cursor.isNull(_cursorIndexOfComputerName)) {
              _tmpComputerName = null;
            } else {
              _tmpComputerName = _cursor.getString(_cursorIndexOfComputerName);
            }
            final SystemId _tmpSystemId;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSystemId);
            // The stored int is turned into a SystemId by fromNumber on the same converter
            // instance that wrote it.
            _tmpSystemId = systemIdConverter.fromNumber(_tmp);
            final Date _tmpLastConnectionDate;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastConnectionDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastConnectionDate);
            }
            // A NULL column passes null to fromTimestamp; otherwise the stored long is passed.
            _tmpLastConnectionDate = dateConverter.fromTimestamp(_tmp_1);
            final boolean _tmpEncryptionOn;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfEncryptionOn);
            // Any nonzero integer counts as true; for example, 1 gives true and 0 gives false.
            _tmpEncryptionOn = _tmp_2 != 0;
            final String _tmpEncryptionKey;
            if (_cursor.isNull(_cursorIndexOfEncryptionKey)) {
              _tmpEncryptionKey = null;
            } else {
              _tmpEncryptionKey = _cursor.getString(_cursorIndexOfEncryptionKey);
            }
            final String _tmpComment;
            if (_cursor.isNull(_cursorIndexOfComment)) {
              _tmpComment = null;
            } else {
              _tmpComment = _cursor.getString(_cursorIndexOfComment);
            }
            final boolean _tmpIsComputerNameEdited;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsComputerNameEdited);
            _tmpIsComputerNameEdited = _tmp_3 != 0;
            // The constructor arguments follow the model's parameter order, which here matches the
            // column list of the insert.
            _item = new ZalteZaModel(_tmpConnectionId,_tmpComputerName,_tmpSystemId,_tmpLastConnectionDate,_tmpEncryptionOn,_tmpEncryptionKey,_tmpComment,_tmpIsComputerNameEdited);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getItemById(final String connectionId, Continuation<? super ZalteZaModel> continuation) {
    // LIMIT 1 makes the query return at most one row, even if several rows matched.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM control_history_model WHERE connection_id = ? LIMIT 1", 1);
    if (connectionId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, connectionId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // The false flag runs the read outside a transaction, and the cancellation signal lets a
    // cancelled coroutine abort it mid-query.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<ZalteZaModel>() {
      @Override
      public ZalteZaModel call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfConnectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_id");
          final int _cursorIndexOfComputerName = CursorUtil.getColumnIndexOrThrow(_cursor, "computer_name");
          final int _cursorIndexOfSystemId = CursorUtil.getColumnIndexOrThrow(_cursor, "system_id");
          final int _cursorIndexOfLastConnectionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_connection_date");
          final int _cursorIndexOfEncryptionOn = CursorUtil.getColumnIndexOrThrow(_cursor, "encryption_on");
          final int _cursorIndexOfEncryptionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encryption_key");
          final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
          final int _cursorIndexOfIsComputerNameEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "is_computer_name_edited");
          final ZalteZaModel _result;
          // Only the first row is mapped; an empty result returns null to the caller.
          if(_cursor.moveToFirst()) {
            final String _tmpConnectionId;
            if (_cursor.isNull(_cursorIndexOfConnectionId)) {
              _tmpConnectionId = null;
            } else {
              _tmpConnectionId = _cursor.getString(_cursorIndexOfConnectionId);
            }
            final String _tmpComputerName;
            if (_cursor.isNull(_cursorIndexOfComputerName)) {
              _tmpComputerName = null;
            } else {
              _tmpComputerName = _cursor.getString(_cursorIndexOfComputerName);
            }
            final SystemId _tmpSystemId;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSystemId);
            _tmpSystemId = systemIdConverter.fromNumber(_tmp);
            final Date _tmpLastConnectionDate;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastConnectionDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastConnectionDate);
            }
            _tmpLastConnectionDate = dateConverter.fromTimestamp(_tmp_1);
            final boolean _tmpEncryptionOn;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfEncryptionOn);
            _tmpEncryptionOn = _tmp_2 != 0;
            final String _tmpEncryptionKey;
            if (_cursor.isNull(_cursorIndexOfEncryptionKey)) {
              _tmpEncryptionKey = null;
            } else {
              _tmpEncryptionKey = _cursor.getString(_cursorIndexOfEncryptionKey);
            }
            final String _tmpComment;
            if (_cursor.isNull(_cursorIndexOfComment)) {
              _tmpComment = null;
            } else {
              _tmpComment = _cursor.getString(_cursorIndexOfComment);
            }
            final boolean _tmpIsComputerNameEdited;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsComputerNameEdited);
            _tmpIsComputerNameEdited = _tmp_3 != 0;
            _result = new ZalteZaModel(_tmpConnectionId,_tmpComputerName,_tmpSystemId,_tmpLastConnectionDate,_tmpEncryptionOn,_tmpEncryptionKey,_tmpComment,_tmpIsComputerNameEdited);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Reports no converters for Room to supply from outside; the two converters used here are
   * created directly as fields.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
