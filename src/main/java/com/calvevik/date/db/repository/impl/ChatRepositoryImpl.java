/*
 * Implements ChatRepository by passing each call unchanged to the ChatDao given at construction,
 * adding no caching, threading or checks of its own.
 */
package com.calvevik.date.db.repository.impl;

import com.calvevik.date.db.dao.ChatDao;
import com.calvevik.date.db.entity.ChatEntity;
import com.calvevik.date.db.repository.ChatRepository;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

public class ChatRepositoryImpl implements ChatRepository {

    /**
     * Every method delegates to this DAO, so threading and query behaviour come entirely from it.
     */
    private final ChatDao mChatDao;

    public ChatRepositoryImpl(ChatDao chatDao) {
        this.mChatDao = chatDao;
    }

    @Override
    public Completable insertChat(ChatEntity chatEntity) {
        return mChatDao.insert(chatEntity);
    }

    @Override
    public Observable<List<ChatEntity>> observeChats(String sessionId, String oppositeUserId) {
        return mChatDao.observeChats(sessionId, oppositeUserId);
    }
}
