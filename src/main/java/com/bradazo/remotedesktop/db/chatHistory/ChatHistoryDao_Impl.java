package com.bradazo.remotedesktop.db.chatHistory;

import android.database.Cursor;
import android.os.CancellationSignal;

import h.t.m_2;
import h.v.i_2;
import h.v.j_2;
import h.v.o;
import h.v.q;
import h.v.s;
import h.v.w.b_2;
import h.x.a.f;

import j.h_2;
import j.j.d;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every write runs in its own transaction, and every query closes its cursor in a finally block,
 * even when row mapping throws.
 */
public final class ChatHistoryDao_Impl implements ChatHistoryDao {
    private final o database;
    private final i_2<ChatHistoryModel> deletionAdapter;
    private final s deleteAllByIdStatement;
    private final j_2<ChatHistoryModel> insertionAdapter;

    public ChatHistoryDao_Impl(final o database) {
        this.database = database;
        this.insertionAdapter = new j_2<ChatHistoryModel>(database) {
            @Override
            public String createQuery() {
                // time is the primary key, so REPLACE overwrites any earlier row with the same
                // time, even one from a different server.
                return "INSERT OR REPLACE INTO `chat_history_table` (`time`,`server_id`,`is_incoming`,`author`,`text`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(f statement, ChatHistoryModel chatHistoryModel) {
                statement.p(1, (long) chatHistoryModel.getTime());
                if (chatHistoryModel.getServerId() == null) {
                    statement.B(2);
                } else {
                    statement.o(2, chatHistoryModel.getServerId());
                }
                // Booleans are stored as 1 or 0; reads treat any nonzero value as true.
                statement.p(3, chatHistoryModel.isIncomming() ? 1 : 0);
                if (chatHistoryModel.getAuthor() == null) {
                    statement.B(4);
                } else {
                    statement.o(4, chatHistoryModel.getAuthor());
                }
                if (chatHistoryModel.getText() == null) {
                    statement.B(5);
                } else {
                    statement.o(5, chatHistoryModel.getText());
                }
            }
        };
        this.deletionAdapter = new i_2<ChatHistoryModel>(database) {
            @Override
            public String createQuery() {
                // Rows match on time alone, so only the model's time decides which row goes; its
                // other fields are ignored.
                return "DELETE FROM `chat_history_table` WHERE `time` = ?";
            }

            @Override
            public void bind(f statement, ChatHistoryModel chatHistoryModel) {
                statement.p(1, (long) chatHistoryModel.getTime());
            }
        };
        this.deleteAllByIdStatement = new s(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM chat_history_table WHERE server_id = ?";
            }
        };
    }

    /**
     * No type converters are needed; every column maps to a long, boolean or String.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override // com.bradazo.remotedesktop.db.chatHistory.ChatHistoryDao
    public Object insert(final ChatHistoryModel chatHistoryModel, d<? super h_2> dVar) {
        return h.v.f.b(this.database, true, new Callable<h_2>() {
            @Override
            public h_2 call() throws Exception {
                ChatHistoryDao_Impl.this.database.beginTransaction();
                try {
                    ChatHistoryDao_Impl.this.insertionAdapter.insert(chatHistoryModel);
                    // If the insert throws, this line is skipped and endTransaction discards the
                    // change.
                    ChatHistoryDao_Impl.this.database.setTransactionSuccessful();
                    return h_2.a;
                } finally {
                    ChatHistoryDao_Impl.this.database.endTransaction();
                }
            }
        }, dVar);
    }

    @Override // com.bradazo.remotedesktop.db.chatHistory.ChatHistoryDao
    public Object delete(final ChatHistoryModel chatHistoryModel, d<? super h_2> dVar) {
        return h.v.f.b(this.database, true, new Callable<h_2>() {
            @Override
            public h_2 call() throws Exception {
                ChatHistoryDao_Impl.this.database.beginTransaction();
                try {
                    // Deletion goes through the time-keyed DELETE built in the constructor.
                    ChatHistoryDao_Impl.this.deletionAdapter.handle(chatHistoryModel);
                    ChatHistoryDao_Impl.this.database.setTransactionSuccessful();
                    return h_2.a;
                } finally {
                    ChatHistoryDao_Impl.this.database.endTransaction();
                }
            }
        }, dVar);
    }

    @Override // com.bradazo.remotedesktop.db.chatHistory.ChatHistoryDao
    public Object deleteAllById(final String id, d<? super h_2> dVar) {
        return h.v.f.b(this.database, true, new Callable<h_2>() {
            @Override
            public h_2 call() throws Exception {
                f acquire = ChatHistoryDao_Impl.this.deleteAllByIdStatement.acquire();
                String str = id;
                if (str == null) {
                    acquire.B(1);
                } else {
                    acquire.o(1, str);
                }
                // The parameter is bound before the transaction starts, and the statement is
                // released only after the transaction ends, on success and failure alike.
                ChatHistoryDao_Impl.this.database.beginTransaction();
                try {
                    acquire.s();
                    ChatHistoryDao_Impl.this.database.setTransactionSuccessful();
                    return h_2.a;
                } finally {
                    ChatHistoryDao_Impl.this.database.endTransaction();
                    ChatHistoryDao_Impl.this.deleteAllByIdStatement.release(acquire);
                }
            }
        }, dVar);
    }

    @Override // com.bradazo.remotedesktop.db.chatHistory.ChatHistoryDao
    public Object getAllByServerId(String str, d<? super List<ChatHistoryModel>> dVar) {
        // Oldest message first. Columns are looked up by name below, so the column order of SELECT
        // * does not matter.
        final q statement = q.f("SELECT * FROM chat_history_table WHERE server_id = ? ORDER BY time ASC", 1);
        if (str == null) {
            statement.B(1);
        } else {
            statement.o(1, str);
        }
        return h.v.f.a(this.database, false, new CancellationSignal(), new Callable<List<ChatHistoryModel>>() {
            @Override
            public List<ChatHistoryModel> call() throws Exception {
                Cursor cursor = b_2.b(ChatHistoryDao_Impl.this.database, statement, false, null);
                try {
                    int timeIndex = m_2.e(cursor, "time");
                    int serverIdIndex = m_2.e(cursor, "server_id");
                    int isIncomingIndex = m_2.e(cursor, "is_incoming");
                    int authorIndex = m_2.e(cursor, "author");
                    int textIndex = m_2.e(cursor, "text");
                    // Capacity is the row count, so the list never grows while filling.
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        arrayList.add(new ChatHistoryModel(cursor.getLong(timeIndex), cursor.isNull(serverIdIndex) ? null : cursor.getString(serverIdIndex), cursor.getInt(isIncomingIndex) != 0, cursor.isNull(authorIndex) ? null : cursor.getString(authorIndex), cursor.isNull(textIndex) ? null : cursor.getString(textIndex)));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    statement.h();
                }
            }
        }, dVar);
    }

    @Override // com.bradazo.remotedesktop.db.chatHistory.ChatHistoryDao
    public Object getLastMessageTime(String str, d<? super Long> dVar) {
        final q statement = q.f("SELECT Max(time) FROM chat_history_table WHERE server_id = ?", 1);
        if (str == null) {
            statement.B(1);
        } else {
            statement.o(1, str);
        }
        return h.v.f.a(this.database, false, new CancellationSignal(), new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                // MAX over no matching rows still yields one row holding NULL, so a server with no
                // history gives null, not 0.
                Long l = null;
                Cursor cursor = b_2.b(ChatHistoryDao_Impl.this.database, statement, false, null);
                try {
                    if (cursor.moveToFirst()) {
                        if (!cursor.isNull(0)) {
                            l = Long.valueOf(cursor.getLong(0));
                        }
                    }
                    return l;
                } finally {
                    cursor.close();
                    statement.h();
                }
            }
        }, dVar);
    }
}
