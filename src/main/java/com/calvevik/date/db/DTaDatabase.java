/*
 * Single Room database for the app, built lazily on the first request and shared from then on. It
 * hands out the three DAOs for videos, chats and sessions.
 */
package com.calvevik.date.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.calvevik.date.db.dao.ChatDao;
import com.calvevik.date.db.dao.SessionDao;
import com.calvevik.date.db.dao.VideoDao;

/**
 * The app's Room database "dta.db" (tables dt_video, dt_chat, dt_session). Room finds the
 * hand-written DTaDatabase_Impl next to this class.
 */
public abstract class DTaDatabase extends RoomDatabase {

    public static final String NAME = "dta.db";

    /**
     * volatile so that a thread skipping the lock sees a fully built instance.
     */
    private static volatile DTaDatabase instance;

    public static DTaDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (DTaDatabase.class) {
                if (instance == null) {
                    // The application context is used so the database outlives whichever activity
                    // asked first.
                    instance = Room.databaseBuilder(context.getApplicationContext(), DTaDatabase.class, NAME)
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract VideoDao videoDao();

    public abstract ChatDao chatDao();

    public abstract SessionDao sessionDao();
}
