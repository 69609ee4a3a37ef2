package com.calvevik.date.db.dao;

import com.calvevik.date.db.entity.ChatEntity;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

/**
 * Access to the dt_chat table (one stored chat state per user pair).
 */
public interface ChatDao {

    Completable insert(ChatEntity entity);

    /** Rows of the pair fromUserId → sessionId; emits again on every change of dt_chat. */
    Observable<List<ChatEntity>> observeChats(String fromUserId, String sessionId);
}
