/*
 * Implements SessionRepository by forwarding each method to one SessionDao call. The repository
 * names map to DAO names: saveSession goes to insert, deleteSession to deleteByMsgUid and
 * clearSessions to deleteAll.
 */
package com.calvevik.date.db.repository.impl;

import com.calvevik.date.db.dao.SessionDao;
import com.calvevik.date.db.entity.SessionEntity;
import com.calvevik.date.db.repository.SessionRepository;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

public class SessionRepositoryImpl implements SessionRepository {

    private final SessionDao mSessionDao;

    public SessionRepositoryImpl(SessionDao sessionDao) {
        this.mSessionDao = sessionDao;
    }

    @Override
    public Observable<List<SessionEntity>> observeSessions() {
        return mSessionDao.observeSessions();
    }

    @Override
    public Completable saveSession(SessionEntity session) {
        return mSessionDao.insert(session);
    }

    @Override
    public Completable deleteSession(String msgUid) {
        // Rows are removed by message UID, not by session ID or primary key.
        return mSessionDao.deleteByMsgUid(msgUid);
    }

    @Override
    public Completable clearSessions() {
        // Returns the DAO's Completable as is, so nothing is deleted until a caller subscribes to
        // it.
        return mSessionDao.deleteAll();
    }
}
