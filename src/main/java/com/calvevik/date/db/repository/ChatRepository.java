package com.calvevik.date.db.repository;

import com.calvevik.date.db.entity.ChatEntity;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

/**
 * 定义ChatEntity对应的仓库将支持的操作接口
 */
public interface ChatRepository {

    /**
     * 插入数据到ChatEntity
     */
    Completable insertChat(ChatEntity chatEntity);

    /**
     * 观察特定的消息
     */
    Observable<List<ChatEntity>> observeChats(String sessionId, String oppositeUserId);
}
