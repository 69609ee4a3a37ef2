package com.calvevik.date.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RxRoom;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.calvevik.date.db.entity.SessionEntity;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * dt_session through Room's database object; writes run in a transaction when the Completable is
 * subscribed.
 */
public final class SessionDaoImpl implements SessionDao {

    private final RoomDatabase database;

    public SessionDaoImpl(RoomDatabase database) {
        this.database = database;
    }

    private static void bind(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    private Completable write(final String sql, final String arg) {
        return Completable.fromAction(() -> {
            SupportSQLiteStatement stmt = database.compileStatement(sql);
            if (arg != null) {
                stmt.bindString(1, arg);
            }
            database.beginTransaction();
            try {
                stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        });
    }

    @Override
    public Completable insert(final SessionEntity entity) {
        return Completable.fromAction(() -> {
            SupportSQLiteStatement stmt = database.compileStatement(
                    "INSERT OR REPLACE INTO `dt_session` (`id`,`session_id`,`from_user_id`,`msg_uid`) VALUES (nullif(?, 0),?,?,?)");
            stmt.bindLong(1, entity.mId);
            bind(stmt, 2, entity.mSessionId);
            bind(stmt, 3, entity.mFromUserId);
            bind(stmt, 4, entity.mMsgUid);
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
    public Completable deleteByMsgUid(String msgUid) {
        return write("DELETE FROM dt_session WHERE msg_uid=?", msgUid == null ? "" : msgUid);
    }

    @Override
    public Completable deleteAll() {
        return write("DELETE FROM dt_session", null);
    }

    @Override
    public Observable<List<SessionEntity>> observeSessions() {
        return RxRoom.createObservable(database, false, new String[]{"dt_session"}, () -> {
            List<SessionEntity> list = new ArrayList<>();
            try (Cursor c = database.query(new SimpleSQLiteQuery("SELECT * FROM dt_session ORDER BY id"))) {
                while (c.moveToNext()) {
                    SessionEntity e = new SessionEntity();
                    e.mId = c.getInt(c.getColumnIndexOrThrow("id"));
                    e.mSessionId = c.getString(c.getColumnIndexOrThrow("session_id"));
                    e.mFromUserId = c.getString(c.getColumnIndexOrThrow("from_user_id"));
                    e.mMsgUid = c.getString(c.getColumnIndexOrThrow("msg_uid"));
                    list.add(e);
                }
            }
            return list;
        });
    }
}
