package com.bradazo.remotedesktop.db.meetingHistory;

import android.database.Cursor;
import android.os.CancellationSignal;

import h.t.m_2;
import h.v.i_2;
import h.v.j_2;
import h.v.o;
import h.v.q;
import h.v.w.b_2;
import h.x.a.f;

import j.h_2;
import j.j.d;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data access for meeting_history_table. Inserts and deletes each run in their own transaction. A
 * lookup that matches no row returns null.
 */
public final class MeetingHistoryDao_Impl implements MeetingHistoryDao {
  private final o database;

  private final j_2<MeetingHistoryModel> insertionAdapterOfMeetingHistoryModel;

  private final i_2<MeetingHistoryModel> deletionAdapterOfMeetingHistoryModel;

  public MeetingHistoryDao_Impl(o database) {
    this.database = database;
    this.insertionAdapterOfMeetingHistoryModel = new j_2<MeetingHistoryModel>(database) {
      @Override
      public String createQuery() {
        // meeting_id is the primary key, so inserting an existing id replaces that row and its
        // last_connection_time instead of failing.
        return "INSERT OR REPLACE INTO `meeting_history_table` (`meeting_id`,`last_connection_time`) VALUES (?,?)";
      }

      @Override
      public void bind(f stmt, MeetingHistoryModel value) {
        // The column is declared NOT NULL, so a model with a null meeting id cannot be stored.
        if (value.getMeetingId() == null) {
          stmt.B(1);
        } else {
          stmt.o(1, value.getMeetingId());
        }
        // Parameter positions follow the column list in the INSERT: 1 is meeting_id, 2 is
        // last_connection_time.
        stmt.p(2, value.getLastConnectionTime());
      }
    };
    this.deletionAdapterOfMeetingHistoryModel = new i_2<MeetingHistoryModel>(database) {
      @Override
      public String createQuery() {
        // Only meeting_id is matched, so last_connection_time on the passed model plays no part in
        // deleting.
        return "DELETE FROM `meeting_history_table` WHERE `meeting_id` = ?";
      }

      @Override
      public void bind(f stmt, MeetingHistoryModel value) {
        if (value.getMeetingId() == null) {
          stmt.B(1);
        } else {
          stmt.o(1, value.getMeetingId());
        }
      }
    };
  }

  @Override
  public Object insert(final MeetingHistoryModel item, d<? super h_2> continuation) {
    return h.v.f.b(database, true, new Callable<h_2>() {
      @Override
      public h_2 call() {
        // endTransaction sits in finally, so the transaction is always closed. If the insert
        // throws, setTransactionSuccessful is never reached.
        database.beginTransaction();
        try {
          insertionAdapterOfMeetingHistoryModel.insert(item);
          database.setTransactionSuccessful();
          return h_2.a;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final MeetingHistoryModel item, d<? super h_2> continuation) {
    return h.v.f.b(database, true, new Callable<h_2>() {
      @Override
      public h_2 call() {
        database.beginTransaction();
        try {
          deletionAdapterOfMeetingHistoryModel.handle(item);
          database.setTransactionSuccessful();
          return h_2.a;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getHistoryById(final String meetingId, d<? super MeetingHistoryModel> continuation) {
    final q _statement = q.f("SELECT * FROM meeting_history_table WHERE meeting_id = ?", 1);
    if (meetingId == null) {
      _statement.B(1);
    } else {
      _statement.o(1, meetingId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return h.v.f.a(database, false, _cancellationSignal, new Callable<MeetingHistoryModel>() {
      @Override
      public MeetingHistoryModel call() {
        final Cursor _cursor = b_2.b(database, _statement, false, null);
        try {
          final int _cursorIndexOfMeetingId = m_2.e(_cursor, "meeting_id");
          final int _cursorIndexOfLastConnectionTime = m_2.e(_cursor, "last_connection_time");
          final MeetingHistoryModel _result;
          // meeting_id is the primary key, so at most one row comes back. An empty cursor gives
          // null.
          if(_cursor.moveToFirst()) {
            final String _tmpMeetingId;
            if (_cursor.isNull(_cursorIndexOfMeetingId)) {
              _tmpMeetingId = null;
            } else {
              _tmpMeetingId = _cursor.getString(_cursorIndexOfMeetingId);
            }
            final long _tmpLastConnectionTime;
            _tmpLastConnectionTime = _cursor.getLong(_cursorIndexOfLastConnectionTime);
            _result = new MeetingHistoryModel(_tmpMeetingId,_tmpLastConnectionTime);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Both cleanups run even when reading a column throws.
          _cursor.close();
          _statement.h();
        }
      }
    }, continuation);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
