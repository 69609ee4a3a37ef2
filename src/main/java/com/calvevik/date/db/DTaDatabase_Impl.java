/*
 * Builds the database object Room opens for DTaDatabase. createOpenHelper gives Room a
 * RoomOpenHelper that creates the three tables and records the identity hash on first open. On
 * every open it stores the connection and starts the invalidation tracker, which watches the three
 * tables so DAO observables query again after writes. Each DAO is made once per database object,
 * on first request.
 */
package com.calvevik.date.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.calvevik.date.db.dao.ChatDao;
import com.calvevik.date.db.dao.ChatDaoImpl;
import com.calvevik.date.db.dao.SessionDao;
import com.calvevik.date.db.dao.SessionDaoImpl;
import com.calvevik.date.db.dao.VideoDao;
import com.calvevik.date.db.dao.VideoDaoImpl;

import java.util.HashMap;

/**
 * Written by hand in the form Room's annotation processor would generate (no processor runs in
 * this build): schema version 1, the three tables, and the DAOs.
 */
public final class DTaDatabase_Impl extends DTaDatabase {

    /**
     * Written into room_master_table when the tables are created, and passed to RoomOpenHelper as
     * both the expected and the legacy hash; a stored hash that differs makes the open fail.
     */
    static final String IDENTITY_HASH = "calvevik-dta-v1";

    private volatile VideoDao videoDao;
    private volatile ChatDao chatDao;
    private volatile SessionDao sessionDao;

    static final String CREATE_VIDEO = "CREATE TABLE IF NOT EXISTS `dt_video` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + "`video_path` TEXT, `cover_path` TEXT, `sync_dynamic_state` INTEGER NOT NULL, `say_hello_state` INTEGER NOT NULL, "
            + "`address` TEXT, `lat` REAL, `lng` REAL, `title` TEXT, `save_to_album` INTEGER NOT NULL, "
            + "`upload_state` INTEGER NOT NULL, `video_width` INTEGER NOT NULL, `video_height` INTEGER NOT NULL, "
            + "`video_duration` INTEGER NOT NULL, `uploaded_video_path` TEXT, `uploaded_cover_path` TEXT, `album_path` TEXT, "
            + "`service_id` TEXT, `user_id` TEXT)";
    static final String CREATE_CHAT = "CREATE TABLE IF NOT EXISTS `dt_chat` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + "`session_id` TEXT, `from_user_id` TEXT, `content` TEXT)";
    static final String CREATE_SESSION = "CREATE TABLE IF NOT EXISTS `dt_session` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + "`session_id` TEXT, `from_user_id` TEXT, `msg_uid` TEXT)";

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1; the callbacks below are what Room calls to create, drop, open and
        // check the schema.
        SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL(CREATE_VIDEO);
                db.execSQL(CREATE_CHAT);
                db.execSQL(CREATE_SESSION);
                // Room's bookkeeping table: row 42 holds the hash that later opens compare against
                // IDENTITY_HASH.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                // Drops only the app tables; room_master_table is kept by IF NOT EXISTS, and its
                // row is replaced by the INSERT OR REPLACE above.
                db.execSQL("DROP TABLE IF EXISTS `dt_video`");
                db.execSQL("DROP TABLE IF EXISTS `dt_chat`");
                db.execSQL("DROP TABLE IF EXISTS `dt_session`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // Both steps must run before any DAO call: mDatabase lets RoomDatabase report that
                // it is open, and the tracker must be set up on this connection before it can
                // notice writes and notify observers.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Always reports the schema as valid, so no column check runs on open and only the
                // identity hash is compared.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        SupportSQLiteOpenHelper.Configuration config = SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context)
                .name(configuration.name)
                .callback(callback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(config);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean no shadow tables and no views; the three names are the tables
        // that observables can subscribe to.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "dt_video", "dt_chat", "dt_session");
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // One transaction, so the three deletes land together, or roll back together if one
        // throws.
        beginTransaction();
        try {
            db.execSQL("DELETE FROM `dt_video`");
            db.execSQL("DELETE FROM `dt_chat`");
            db.execSQL("DELETE FROM `dt_session`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public VideoDao videoDao() {
        // Double-checked: the volatile field is read without the lock on the fast path, and the
        // lock is taken only while the DAO is missing, so concurrent callers share one instance.
        if (videoDao == null) {
            synchronized (this) {
                if (videoDao == null) {
                    videoDao = new VideoDaoImpl(this);
                }
            }
        }
        return videoDao;
    }

    @Override
    public ChatDao chatDao() {
        if (chatDao == null) {
            synchronized (this) {
                if (chatDao == null) {
                    chatDao = new ChatDaoImpl(this);
                }
            }
        }
        return chatDao;
    }

    @Override
    public SessionDao sessionDao() {
        if (sessionDao == null) {
            synchronized (this) {
                if (sessionDao == null) {
                    sessionDao = new SessionDaoImpl(this);
                }
            }
        }
        return sessionDao;
    }
}
