/*
 * Keeps dt_session rows. Inserts go through the shared write helper with all four columns bound,
 * deletes go through a one-argument helper, and observeSessions emits the whole table ordered by
 * id on each change.
 */
package com.calvevik.date.db.dao;

import androidx.room.RoomDatabase;

import com.calvevik.date.db.entity.SessionEntity;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

/**
 * dt_session through Room's database object; writes run in a transaction when the Completable is
 * subscribed.
 */
public final class SessionDaoImpl extends BaseDaoImpl implements SessionDao {

    public SessionDaoImpl(RoomDatabase database) {
        super(database);
    }

    /**
     * Binds the single placeholder only when arg is non-null; deleteAll passes null because its
     * statement has no placeholder.
     */
    private Completable write(final String sql, final String arg) {
        return write(sql, stmt -> {
            if (arg != null) {
                stmt.bindString(1, arg);
            }
        }, false);
    }

    @Override
    public Completable insert(final SessionEntity entity) {
        // As in dt_chat, an mId of 0 becomes NULL and gets a new id, while a nonzero mId replaces
        // the row with that id.
        return write("INSERT OR REPLACE INTO `dt_session` (`id`,`session_id`,`from_user_id`,`msg_uid`) VALUES (nullif(?, 0),?,?,?)",
                stmt -> {
                    stmt.bindLong(1, entity.mId);
                    bind(stmt, 2, entity.mSessionId);
                    bind(stmt, 3, entity.mFromUserId);
                    bind(stmt, 4, entity.mMsgUid);
                }, true);
    }

    @Override
    public Completable deleteByMsgUid(String msgUid) {
        // A null msgUid is bound as an empty string, so the placeholder always gets a value.
        return write("DELETE FROM dt_session WHERE msg_uid=?", msgUid == null ? "" : msgUid);
    }

    @Override
    public Completable deleteAll() {
        return write("DELETE FROM dt_session", null);
    }

    @Override
    public Observable<List<SessionEntity>> observeSessions() {
        return observe("dt_session", "SELECT * FROM dt_session ORDER BY id", null, c -> {
            SessionEntity e = new SessionEntity();
            e.mId = c.getInt(c.getColumnIndexOrThrow("id"));
            e.mSessionId = c.getString(c.getColumnIndexOrThrow("session_id"));
            e.mFromUserId = c.getString(c.getColumnIndexOrThrow("from_user_id"));
            e.mMsgUid = c.getString(c.getColumnIndexOrThrow("msg_uid"));
            return e;
        });
    }
}
