/*
 * Static helpers that build repositories and view-model factories when asked. Each getter obtains
 * the database from DTaDatabase.getInstance, takes one DAO from it and wraps that DAO in a new
 * repository implementation. Every call therefore returns a new repository object over whatever
 * database object getInstance hands back. The two create methods chain a getter into a view-model
 * factory that receives the repository.
 */
package com.calvevik.date.db.repository;

import android.content.Context;

import com.calvevik.date.db.DTaDatabase;
import com.calvevik.date.db.dao.ChatDao;
import com.calvevik.date.db.dao.SessionDao;
import com.calvevik.date.db.dao.VideoDao;
import com.calvevik.date.db.repository.impl.ChatRepositoryImpl;
import com.calvevik.date.db.repository.impl.SessionRepositoryImpl;
import com.calvevik.date.db.repository.impl.VideoRepositoryImpl;
import com.calvevik.date.main.home.viewmodel.VideoViewModelFactory;
import com.calvevik.date.main.message.viewmodel.ChatViewModelFactory;

/**
 * 代表仓库的工厂类
 */
public class RepositoryFactory {

    /**
     * 获取SessionRepository
     */
    public static SessionRepository getSessionRepository(Context context) {
        // The context is used only to obtain the database; how it is kept is decided by
        // getInstance.
        DTaDatabase database = DTaDatabase.getInstance(context);
        SessionDao sessionDao = database.sessionDao();
        return new SessionRepositoryImpl(sessionDao);
    }


    /**
     * 获取VideoRepository
     */
    public static VideoRepository getVideoRepository(Context context) {
        DTaDatabase database = DTaDatabase.getInstance(context);
        VideoDao videoDao = database.videoDao();
        return new VideoRepositoryImpl(videoDao);
    }

    /**
     * 创建VideoViewModel的Factory
     */
    public static VideoViewModelFactory createVideoViewModelFactory(Context context) {
        // A new VideoRepository is built for every factory created here, and it is not shared with
        // earlier callers.
        VideoRepository repository = getVideoRepository(context);
        return new VideoViewModelFactory(repository);
    }

    /**
     * 获取ChatRepository
     */
    public static ChatRepository getChatRepository(Context context) {
        DTaDatabase database = DTaDatabase.getInstance(context);
        ChatDao chatDao = database.chatDao();
        return new ChatRepositoryImpl(chatDao);
    }

    /**
     * 创建ChatViewModel的Factory
     */
    public static ChatViewModelFactory createChatViewModelFactory(Context context) {
        // Same chaining as the video factory: each call builds a new ChatRepository over the chat
        // DAO.
        ChatRepository repository = getChatRepository(context);
        return new ChatViewModelFactory(repository);
    }
}
