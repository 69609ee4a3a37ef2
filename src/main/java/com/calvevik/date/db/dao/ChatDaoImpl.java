/*
 * Stores and reads dt_chat rows. insert writes all four columns through the shared write helper,
 * and observeChats maps each cursor row back to a ChatEntity, emitting a new list whenever dt_chat
 * changes.
 */
package com.calvevik.date.db.dao;

import androidx.room.RoomDatabase;

import com.calvevik.date.db.entity.ChatEntity;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

/**
 * dt_chat through Room's database object; writes run in a transaction when the Completable is
 * subscribed.
 */
public final class ChatDaoImpl extends BaseDaoImpl implements ChatDao {

    public ChatDaoImpl(RoomDatabase database) {
        super(database);
    }

    @Override
    public Completable insert(final ChatEntity entity) {
        // nullif(?, 0) turns an mId of 0 into NULL, so SQLite assigns the next id; an mId of 5
        // instead replaces the row with id 5 under OR REPLACE.
        return write("INSERT OR REPLACE INTO `dt_chat` (`id`,`session_id`,`from_user_id`,`content`) VALUES (nullif(?, 0),?,?,?)",
                stmt -> {
                    stmt.bindLong(1, entity.mId);
                    bind(stmt, 2, entity.mSessionId);
                    bind(stmt, 3, entity.mFromUserId);
                    bind(stmt, 4, entity.mContent);
                }, true);
    }

    @Override
    public Observable<List<ChatEntity>> observeChats(final String fromUserId, final String sessionId) {
        return observe("dt_chat", "SELECT * FROM dt_chat WHERE from_user_id=? AND session_id=? ORDER BY id",
                new Object[]{fromUserId, sessionId}, c -> {
                    ChatEntity e = new ChatEntity();
                    // Columns are looked up by name, so the column order of SELECT * does not
                    // matter; a missing column throws.
                    e.mId = c.getInt(c.getColumnIndexOrThrow("id"));
                    e.mSessionId = c.getString(c.getColumnIndexOrThrow("session_id"));
                    e.mFromUserId = c.getString(c.getColumnIndexOrThrow("from_user_id"));
                    e.mContent = c.getString(c.getColumnIndexOrThrow("content"));
                    return e;
                });
    }
}
