package com.calvevik.date.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RxRoom;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.calvevik.date.db.entity.ChatEntity;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * dt_chat through Room's database object; writes run in a transaction when the Completable is
 * subscribed.
 */
public final class ChatDaoImpl implements ChatDao {

    private final RoomDatabase database;

    public ChatDaoImpl(RoomDatabase database) {
        this.database = database;
    }

    private static void bind(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Completable insert(final ChatEntity entity) {
        return Completable.fromAction(() -> {
            SupportSQLiteStatement stmt = database.compileStatement(
                    "INSERT OR REPLACE INTO `dt_chat` (`id`,`session_id`,`from_user_id`,`content`) VALUES (nullif(?, 0),?,?,?)");
            stmt.bindLong(1, entity.mId);
            bind(stmt, 2, entity.mSessionId);
            bind(stmt, 3, entity.mFromUserId);
            bind(stmt, 4, entity.mContent);
            database.beginTransaction();
            try {
                stmt.executeInsert();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        });
    }

    @Override
    public Observable<List<ChatEntity>> observeChats(final String fromUserId, final String sessionId) {
        return RxRoom.createObservable(database, false, new String[]{"dt_chat"}, () -> {
            List<ChatEntity> list = new ArrayList<>();
            try (Cursor c = database.query(new SimpleSQLiteQuery(
                    "SELECT * FROM dt_chat WHERE from_user_id=? AND session_id=? ORDER BY id",
                    new Object[]{fromUserId, sessionId}))) {
                while (c.moveToNext()) {
                    ChatEntity e = new ChatEntity();
                    e.mId = c.getInt(c.getColumnIndexOrThrow("id"));
                    e.mSessionId = c.getString(c.getColumnIndexOrThrow("session_id"));
                    e.mFromUserId = c.getString(c.getColumnIndexOrThrow("from_user_id"));
                    e.mContent = c.getString(c.getColumnIndexOrThrow("content"));
                    list.add(e);
                }
            }
            return list;
        });
    }
}
