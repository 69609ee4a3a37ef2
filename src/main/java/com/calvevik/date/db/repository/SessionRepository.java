/*
 * Contract for storing conversation entries. Writes and deletes return Completables that callers
 * subscribe to, and observeSessions emits the session list as an Observable.
 */
package com.calvevik.date.db.repository;

import com.calvevik.date.db.entity.SessionEntity;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

public interface SessionRepository {

    /**
     * 保存会话
     */
    Completable saveSession(SessionEntity session);

    /**
     * 删除会话
     */
    Completable deleteSession(String msgUid);

    /**
     * 清空会话
     */
    Completable clearSessions();

    /**
     * 观察当前的会话
     */
    Observable<List<SessionEntity>> observeSessions();
}
