/*
 * Implements the chat history DAO over Room. Each write goes through CoroutinesRoom.execute as a
 * suspend call inside its own transaction. Each read binds its server id on the calling thread,
 * then maps cursor rows to ChatHistoryModel on Room's query executor. The constructor builds three
 * reusable statement holders from the one RoomDatabase: an insert adapter, a delete-by-time
 * adapter and a shared delete-by-server statement. Every method after that uses them. Messages are
 * keyed by time alone, so the time value decides which row an insert skips or a delete removes.
 */
package com.bradazo.remotedesktop.db.chatHistory;

import androidx.room.CoroutinesRoom;
import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.util.CursorUtil;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class ChatHistoryDao_Impl implements ChatHistoryDao {
    private final RoomDatabase database;
    private final EntityDeletionOrUpdateAdapter<ChatHistoryModel> deletionAdapter;
    private final SharedSQLiteStatement deleteAllByIdStatement;
    private final EntityInsertionAdapter<ChatHistoryModel> insertionAdapter;

    /**
     * The statement holders are created eagerly, but each compiles its createQuery SQL only when
     * first acquired, so building the DAO does no database work.
     */
    public ChatHistoryDao_Impl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<ChatHistoryModel>(database) {
            @Override
            public String createQuery() {
                // time is the primary key, so IGNORE keeps any earlier row with the same time, even
                // one from a different server, as the DAO declares.
                return "INSERT OR IGNORE INTO `chat_history_table` (`time`,`server_id`,`is_incoming`,`author`,`text`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ChatHistoryModel chatHistoryModel) {
                // Parameter positions 1 to 5 follow the column order in the INSERT text. The
                // boolean is stored as 1 or 0 because SQLite has no boolean type.
                statement.bindLong(1, (long) chatHistoryModel.getTime());
                if (chatHistoryModel.getServerId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, chatHistoryModel.getServerId());
                }
                statement.bindLong(3, chatHistoryModel.isIncomming() ? 1 : 0);
                if (chatHistoryModel.getAuthor() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, chatHistoryModel.getAuthor());
                }
                if (chatHistoryModel.getText() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, chatHistoryModel.getText());
                }
            }
        };
        // The delete matches on time only. Deleting a model removes whatever row holds that time,
        // whatever its other fields are.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ChatHistoryModel>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `chat_history_table` WHERE `time` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ChatHistoryModel chatHistoryModel) {
                statement.bindLong(1, (long) chatHistoryModel.getTime());
            }
        };
        // A shared statement hands out one compiled statement through acquire. The statement is
        // reused by later calls once it is given back with release.
        this.deleteAllByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM chat_history_table WHERE server_id = ?";
            }
        };
    }

    /**
     * No type converters are needed, since every column maps to a long, boolean or String.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override // com.bradazo.remotedesktop.db.chatHistory.ChatHistoryDao
    public Object insert(final ChatHistoryModel chatHistoryModel, Continuation<? super Unit> continuation) {
        // Passing true marks the call as transactional, so Room runs the Callable on its
        // transaction executor. The explicit begin, setTransactionSuccessful and end then commit
        // only if insert returns without throwing. If the time already exists, IGNORE leaves the
        // table unchanged and the call still succeeds.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                ChatHistoryDao_Impl.this.database.beginTransaction();
                try {
                    ChatHistoryDao_Impl.this.insertionAdapter.insert(chatHistoryModel);
                    ChatHistoryDao_Impl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    ChatHistoryDao_Impl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // com.bradazo.remotedesktop.db.chatHistory.ChatHistoryDao
    public Object delete(final ChatHistoryModel chatHistoryModel, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                ChatHistoryDao_Impl.this.database.beginTransaction();
                try {
                    // handle binds the model's time and runs the delete. A time with no matching
                    // row deletes nothing and raises no error.
                    ChatHistoryDao_Impl.this.deletionAdapter.handle(chatHistoryModel);
                    ChatHistoryDao_Impl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    ChatHistoryDao_Impl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // com.bradazo.remotedesktop.db.chatHistory.ChatHistoryDao
    public Object deleteAllById(final String id, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The id is bound before the transaction begins. Release sits in finally after
                // endTransaction, so the compiled statement is returned even when the delete
                // throws.
                SupportSQLiteStatement statement = ChatHistoryDao_Impl.this.deleteAllByIdStatement.acquire();
                String serverId = id;
                if (serverId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, serverId);
                }
                ChatHistoryDao_Impl.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    ChatHistoryDao_Impl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    ChatHistoryDao_Impl.this.database.endTransaction();
                    ChatHistoryDao_Impl.this.deleteAllByIdStatement.release(statement);
                }
            }
        }, continuation);
    }

    @Override // com.bradazo.remotedesktop.db.chatHistory.ChatHistoryDao
    public Object getAllByServerId(String serverId, Continuation<? super List<ChatHistoryModel>> continuation) {
        // The query is acquired and bound on the calling thread, and the Callable releases it in
        // finally. Passing false means no transaction is used, and the CancellationSignal lets
        // coroutine cancellation abort a running query.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM chat_history_table WHERE server_id = ? ORDER BY time ASC", 1);
        if (serverId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, serverId);
        }
        return CoroutinesRoom.execute(this.database, false, new CancellationSignal(), new Callable<List<ChatHistoryModel>>() {
            @Override
            public List<ChatHistoryModel> call() throws Exception {
                Cursor cursor = DBUtil.query(ChatHistoryDao_Impl.this.database, statement, false, null);
                try {
                    // Column indices are looked up by name once, before the loop. The lookup
                    // throws if the table lacks one of these columns.
                    int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
                    int serverIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_id");
                    int isIncomingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_incoming");
                    int authorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "author");
                    int textIndex = CursorUtil.getColumnIndexOrThrow(cursor, "text");
                    // Rows arrive oldest first because of ORDER BY time ASC. A server id with no
                    // rows yields an empty list, not null.
                    ArrayList messages = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        messages.add(new ChatHistoryModel(cursor.getLong(timeIndex), cursor.isNull(serverIdIndex) ? null : cursor.getString(serverIdIndex), cursor.getInt(isIncomingIndex) != 0, cursor.isNull(authorIndex) ? null : cursor.getString(authorIndex), cursor.isNull(textIndex) ? null : cursor.getString(textIndex)));
                    }
                    return messages;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override // com.bradazo.remotedesktop.db.chatHistory.ChatHistoryDao
    public Object getLastMessageTime(String serverId, Continuation<? super Long> continuation) {
        // MAX over no matching rows still returns one row holding NULL, which the null check below
        // turns into null. For stored times 100 and 250 the result is 250; for a server with no
        // messages it is null.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT Max(time) FROM chat_history_table WHERE server_id = ?", 1);
        if (serverId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, serverId);
        }
        return CoroutinesRoom.execute(this.database, false, new CancellationSignal(), new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                Long lastTime = null;
                Cursor cursor = DBUtil.query(ChatHistoryDao_Impl.this.database, statement, false, null);
                try {
                    // The guard covers a cursor with no rows at all, which also leaves lastTime
                    // null.
                    if (cursor.moveToFirst()) {
                        if (!cursor.isNull(0)) {
                            lastTime = Long.valueOf(cursor.getLong(0));
                        }
                    }
                    return lastTime;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }
}
