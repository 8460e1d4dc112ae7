/*
 * Implements MeetingHistoryDao over a RoomDatabase, storing each MeetingHistoryModel as one row of
 * meeting_history_table keyed by meeting_id, with a last_connection_time number. The constructor
 * builds two statement adapters that share the database: one binds both fields into an
 * insert-or-replace, the other binds only the id into a delete. insert and delete run those
 * adapters inside a write transaction through CoroutinesRoom.execute, so callers suspend on the
 * Continuation instead of blocking. getHistoryById binds its id up front and maps at most the
 * first matching row back into a model, or returns null.
 */
package com.bradazo.remotedesktop.db.meetingHistory;

import androidx.room.CoroutinesRoom;
import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.util.CursorUtil;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class MeetingHistoryDao_Impl implements MeetingHistoryDao {
  private final RoomDatabase database;

  /**
   * Both adapters are built once in the constructor against the same database and reused by every
   * insert and delete call.
   */
  private final EntityInsertionAdapter<MeetingHistoryModel> insertionAdapterOfMeetingHistoryModel;

  private final EntityDeletionOrUpdateAdapter<MeetingHistoryModel> deletionAdapterOfMeetingHistoryModel;

  public MeetingHistoryDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapterOfMeetingHistoryModel = new EntityInsertionAdapter<MeetingHistoryModel>(database) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes a second insert with an existing meeting_id overwrite that row
        // rather than fail; for example, inserting ("abc", 100) and then ("abc", 200) leaves one
        // row holding 200.
        return "INSERT OR REPLACE INTO `meeting_history_table` (`meeting_id`,`last_connection_time`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MeetingHistoryModel value) {
        // Placeholder numbers follow the column list in createQuery: 1 is meeting_id and 2 is
        // last_connection_time. A null id is bound as SQL NULL, which the NOT NULL meeting_id
        // column rejects.
        if (value.getMeetingId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMeetingId());
        }
        stmt.bindLong(2, value.getLastConnectionTime());
      }
    };
    this.deletionAdapterOfMeetingHistoryModel = new EntityDeletionOrUpdateAdapter<MeetingHistoryModel>(database) {
      @Override
      public String createQuery() {
        // The delete matches only on meeting_id, so the other fields of the passed model play no
        // part; a model whose id has no row deletes nothing.
        return "DELETE FROM `meeting_history_table` WHERE `meeting_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MeetingHistoryModel value) {
        if (value.getMeetingId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMeetingId());
        }
      }
    };
  }

  @Override
  public Object insert(final MeetingHistoryModel item, Continuation<? super Unit> continuation) {
    // The true flag tells CoroutinesRoom that the body runs a transaction, so it is dispatched to
    // the database's transaction context.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          insertionAdapterOfMeetingHistoryModel.insert(item);
          // setTransactionSuccessful must run before endTransaction; if insert throws, it is
          // skipped and endTransaction in the finally block rolls the write back.
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final MeetingHistoryModel item, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          // handle returns the number of rows deleted, but that count is dropped and the caller
          // only gets Unit.
          deletionAdapterOfMeetingHistoryModel.handle(item);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getHistoryById(final String meetingId, Continuation<? super MeetingHistoryModel> continuation) {
    // The query is taken from Room's statement pool with one argument slot and bound before the
    // callable runs; the finally block below returns it to the pool once the cursor has been read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM meeting_history_table WHERE meeting_id = ?", 1);
    if (meetingId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, meetingId);
    }
    // The cancellation signal lets a cancelled coroutine abort the running query.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<MeetingHistoryModel>() {
      @Override
      public MeetingHistoryModel call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfMeetingId = CursorUtil.getColumnIndexOrThrow(_cursor, "meeting_id");
          final int _cursorIndexOfLastConnectionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_connection_time");
          final MeetingHistoryModel _result;
          // Only the first row is mapped; an empty cursor yields null to the caller.
          if(_cursor.moveToFirst()) {
            final String _tmpMeetingId;
            if (_cursor.isNull(_cursorIndexOfMeetingId)) {
              _tmpMeetingId = null;
            } else {
              _tmpMeetingId = _cursor.getString(_cursorIndexOfMeetingId);
            }
            final long _tmpLastConnectionTime;
            // Read without a null check; the schema declares last_connection_time NOT NULL.
            _tmpLastConnectionTime = _cursor.getLong(_cursorIndexOfLastConnectionTime);
            _result = new MeetingHistoryModel(_tmpMeetingId,_tmpLastConnectionTime);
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
   * Reports an empty converter list, since both fields bind straight to TEXT and INTEGER.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
