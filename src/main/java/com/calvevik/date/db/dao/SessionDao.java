package com.calvevik.date.db.dao;

import com.calvevik.date.db.entity.SessionEntity;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

/**
 * Access to the dt_session table (messages waiting for a local state update).
 */
public interface SessionDao {

    Completable insert(SessionEntity entity);

    Completable deleteByMsgUid(String msgUid);

    Completable deleteAll();

    /** All rows, oldest first; emits again on every change of dt_session. */
    Observable<List<SessionEntity>> observeSessions();
}
