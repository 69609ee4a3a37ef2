/*
 * Stores and reads video records in the SQLite table dt_video through Room, mapping each
 * VideoEntity field to one column in a fixed order. insert, deleteById and updateVideo each run
 * their statement inside a transaction that commits only if the statement finishes without
 * throwing. insert and deleteById wrap that work in RxJava Completables, while updateVideo runs at
 * once on the caller's thread. Reads bind their arguments to a pooled query and copy each cursor
 * row into a new VideoEntity: getVideos and findVideos return one list, and observeVideos re-runs
 * its query and emits a fresh list whenever Room reports that dt_video changed.
 */
package com.calvevik.date.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.calvevik.date.db.entity.VideoEntity;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements VideoDao over one RoomDatabase, building every statement holder once in the
 * constructor and tying it to that database.
 */
public final class VideoDaoImpl implements VideoDao {
    /**
     * Runs every query and owns the transactions that the write methods open and close.
     */
    private final RoomDatabase database;

    /**
     * Supplies and binds the insert statement, reusing one compiled statement across inserts.
     */
    private final EntityInsertionAdapter<VideoEntity> insertionAdapter;

    /**
     * Deletes rows by one number that is matched against either id or service_id. Each acquire
     * must be paired with a release so the compiled statement can be reused.
     */
    private final SharedSQLiteStatement deleteStatement;

    /**
     * Sets album_path for the rows whose service_id matches; only updateVideo uses it.
     */
    private final SharedSQLiteStatement updateAlbumPathStatement;

    /**
     * Has no WHERE clause, so running it removes every row of dt_video.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    /**
     * No SQL runs here; each holder only supplies its query text for later execution.
     */
    public VideoDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<VideoEntity>(database) {
            @Override
            public String createQuery() {
                // The 19 columns listed here must stay in the same order as the indices bound in
                // bindVideoEntity, or values land in the wrong columns. nullif(?, 0) passes an id
                // of 0 as NULL rather than 0. OR REPLACE makes a row that conflicts on a key or
                // unique constraint be deleted and replaced by the new one.
                return "INSERT OR REPLACE INTO `dt_video` (`id`,`video_path`,`cover_path`,`sync_dynamic_state`,"
                        + "`say_hello_state`,`address`,`lat`,`lng`,`title`,`save_to_album`,`upload_state`,"
                        + "`video_width`,`video_height`,`video_duration`,`uploaded_video_path`,`uploaded_cover_path`,`album_path`,`service_id`,`user_id`) VALUES "
                        + "(nullif(?, 0),?,?,?," + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VideoEntity entity) {
                // Delegates to bindVideoEntity, which does the per-column work.
                bindVideoEntity(statement, entity);
            }

            // Binds placeholders 1 to 19 in column order. String fields are checked first, so a
            // null is bound with bindNull instead of bindString; primitive fields are bound
            // directly. For example, an mTitle of null binds NULL at 9, and an mLat of 59.3 binds
            // 59.3 at 7.
            public void bindVideoEntity(SupportSQLiteStatement stmt, VideoEntity value) {
                // mId is bound as a long; the nullif in the query turns a 0 here into NULL.
                stmt.bindLong(1, value.mId);
                if (value.mVideoPath == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.mVideoPath);
                }
                if (value.mVideoCoverPath == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.mVideoCoverPath);
                }
                stmt.bindLong(4, value.mSyncDynamicState);
                stmt.bindLong(5, value.mSayHelloState);
                if (value.mAddress == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.mAddress);
                }
                // The coordinates are primitives, so a missing location is stored as whatever mLat
                // and mLng hold, for example 0.0, and never as NULL.
                stmt.bindDouble(7, value.mLat);
                stmt.bindDouble(8, value.mLng);
                if (value.mTitle == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.mTitle);
                }
                stmt.bindLong(10, value.mSaveToAlbum);
                stmt.bindLong(11, value.mUploadState);
                stmt.bindLong(12, value.mVideoWidth);
                stmt.bindLong(13, value.mVideoHeight);
                // Duration is bound as a long, matching getLong on read, while width and height
                // are read back with getInt.
                stmt.bindLong(14, value.mVideoDuration);
                if (value.uploadedVideoPath == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.uploadedVideoPath);
                }
                if (value.uploadedVideoCoverPath == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.uploadedVideoCoverPath);
                }
                if (value.albumVideoPath == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.albumVideoPath);
                }
                // service_id and user_id are the columns the reads and the update filter on. A
                // NULL stored here never equals a bound value, so such a row is unreachable by
                // those filters.
                if (value.mVideoServiceId == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.mVideoServiceId);
                }
                if (value.mUserId == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.mUserId);
                }
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The same argument is compared with both columns, so one call removes a row by
                // its local id or by its service_id.
                String _query = "DELETE FROM dt_video where id=? OR service_id=?";
                return _query;
            }
        };
        this.updateAlbumPathStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Only album_path changes. Rows with no matching service_id are left untouched,
                // and no error is raised.
                String _query = "UPDATE dt_video SET album_path=? WHERE service_id=?";
                return _query;
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM dt_video";
                return _query;
            }
        };
    }

    /**
     * Nothing is written until the Completable is subscribed, and each subscription inserts again.
     * If the insert throws, setTransactionSuccessful is skipped, so endTransaction rolls back and
     * the error reaches the subscriber.
     */
    @Override
    public Completable insert(final VideoEntity entity) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                database.beginTransaction();
                try {
                    // A replaced conflicting row is removed inside this same transaction, so the
                    // removal and the insert commit together.
                    insertionAdapter.insert(entity);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return null;
            }
        });
    }

    /**
     * Runs only when subscribed, like insert. The id fills both placeholders: an id of 42 removes
     * the row whose id is 42 and any row whose service_id compares equal to 42. The Completable
     * completes normally even when no row matched.
     */
    @Override
    public Completable deleteById(final int id) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Arguments are bound before the transaction opens. The statement is released in
                // finally only after endTransaction, so it is not handed out again while this call
                // still uses it.
                final SupportSQLiteStatement _stmt = deleteStatement.acquire();
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, id);
                _argIndex++;
                _stmt.bindLong(_argIndex, id);
                database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                    deleteStatement.release(_stmt);
                }
                return null;
            }
        });
    }

    /**
     * Runs synchronously on the calling thread, unlike insert and deleteById. A null serviceId
     * binds NULL, which equals nothing, so no row changes. A null albumPath clears album_path on
     * the matched rows.
     */
    @Override
    public void updateVideo(String serviceId, String albumPath) {
        // Room checks here that no suspending transaction is active, before any statement is
        // acquired.
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = updateAlbumPathStatement.acquire();
        // Placeholder 1 is album_path and placeholder 2 is service_id, matching the SET then WHERE
        // order in the query.
        int _argIndex = 1;
        if (albumPath == null) {
            stmt.bindNull(_argIndex);
        } else {
            stmt.bindString(_argIndex, albumPath);
        }
        _argIndex++;
        if (serviceId == null) {
            stmt.bindNull(_argIndex);
        } else {
            stmt.bindString(_argIndex, serviceId);
        }
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateAlbumPathStatement.release(stmt);
        }
    }

    /**
     * Blocking read that returns every row with the given service_id, in whatever order SQLite
     * yields them, since the query has no ORDER BY. A null serviceId or no match gives an empty
     * list, never null.
     */
    @Override
    public List<VideoEntity> getVideos(String serviceId) {
        final String _sql = "SELECT * FROM dt_video WHERE service_id=?";
        // Takes a query object with one argument slot from Room's pool; the release in finally
        // returns it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (serviceId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, serviceId);
        }
        database.assertNotSuspendingTransaction();
        // The cursor is read directly rather than copied, and no cancellation signal is passed.
        Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
            // throws if a name is absent from the result, so a renamed column fails here instead
            // of yielding wrong fields.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "video_path");
            final int _cursorIndexOfMVideoCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_path");
            final int _cursorIndexOfMSyncDynamicState = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_dynamic_state");
            final int _cursorIndexOfMSayHelloState = CursorUtil.getColumnIndexOrThrow(_cursor, "say_hello_state");
            final int _cursorIndexOfMAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfMLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
            final int _cursorIndexOfMLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
            final int _cursorIndexOfMTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfMSaveToAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "save_to_album");
            final int _cursorIndexOfMUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
            final int _cursorIndexOfMVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "video_width");
            final int _cursorIndexOfMVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "video_height");
            final int _cursorIndexOfMVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "video_duration");
            final int _cursorIndexOfUploadedVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded_video_path");
            final int _cursorIndexOfUploadedVideoCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded_cover_path");
            final int _cursorIndexOfAlbumVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "album_path");
            final int _cursorIndexOfVideoServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            // Sized to the row count so the list does not grow while it is filled.
            final List<VideoEntity> _result = new ArrayList<VideoEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final VideoEntity _item;
                // A new VideoEntity is made for each row, so the returned items share no state.
                _item = new VideoEntity();
                _item.mId = _cursor.getInt(_cursorIndexOfId);
                _item.mVideoPath = _cursor.getString(_cursorIndexOfMVideoPath);
                _item.mVideoCoverPath = _cursor.getString(_cursorIndexOfMVideoCoverPath);
                _item.mSyncDynamicState = _cursor.getInt(_cursorIndexOfMSyncDynamicState);
                _item.mSayHelloState = _cursor.getInt(_cursorIndexOfMSayHelloState);
                _item.mAddress = _cursor.getString(_cursorIndexOfMAddress);
                _item.mLat = _cursor.getDouble(_cursorIndexOfMLat);
                _item.mLng = _cursor.getDouble(_cursorIndexOfMLng);
                _item.mTitle = _cursor.getString(_cursorIndexOfMTitle);
                _item.mSaveToAlbum = _cursor.getInt(_cursorIndexOfMSaveToAlbum);
                _item.mUploadState = _cursor.getInt(_cursorIndexOfMUploadState);
                _item.mVideoWidth = _cursor.getInt(_cursorIndexOfMVideoWidth);
                _item.mVideoHeight = _cursor.getInt(_cursorIndexOfMVideoHeight);
                // Duration is read as a long, so values beyond the int range survive.
                _item.mVideoDuration = _cursor.getLong(_cursorIndexOfMVideoDuration);
                _item.uploadedVideoPath = _cursor.getString(_cursorIndexOfUploadedVideoPath);
                _item.uploadedVideoCoverPath = _cursor.getString(_cursorIndexOfUploadedVideoCoverPath);
                _item.albumVideoPath = _cursor.getString(_cursorIndexOfAlbumVideoPath);
                _item.mVideoServiceId = _cursor.getString(_cursorIndexOfVideoServiceId);
                _item.mUserId = _cursor.getString(_cursorIndexOfUserId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query returned to the pool even if the mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same mapping as getVideos, but matched on video_path. Several rows can share a path, so the
     * result is a list. A null videoPath binds NULL and returns an empty list.
     */
    @Override
    public List<VideoEntity> findVideos(String videoPath) {
        final String _sql = "SELECT * FROM dt_video WHERE video_path=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (videoPath == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, videoPath);
        }
        database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "video_path");
            final int _cursorIndexOfMVideoCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_path");
            final int _cursorIndexOfMSyncDynamicState = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_dynamic_state");
            final int _cursorIndexOfMSayHelloState = CursorUtil.getColumnIndexOrThrow(_cursor, "say_hello_state");
            final int _cursorIndexOfMAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfMLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
            final int _cursorIndexOfMLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
            final int _cursorIndexOfMTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfMSaveToAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "save_to_album");
            final int _cursorIndexOfMUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
            final int _cursorIndexOfMVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "video_width");
            final int _cursorIndexOfMVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "video_height");
            final int _cursorIndexOfMVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "video_duration");
            final int _cursorIndexOfUploadedVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded_video_path");
            final int _cursorIndexOfUploadedVideoCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded_cover_path");
            final int _cursorIndexOfAlbumVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "album_path");
            final int _cursorIndexOfVideoServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final List<VideoEntity> _result = new ArrayList<VideoEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final VideoEntity _item;
                _item = new VideoEntity();
                _item.mId = _cursor.getInt(_cursorIndexOfId);
                _item.mVideoPath = _cursor.getString(_cursorIndexOfMVideoPath);
                _item.mVideoCoverPath = _cursor.getString(_cursorIndexOfMVideoCoverPath);
                _item.mSyncDynamicState = _cursor.getInt(_cursorIndexOfMSyncDynamicState);
                _item.mSayHelloState = _cursor.getInt(_cursorIndexOfMSayHelloState);
                _item.mAddress = _cursor.getString(_cursorIndexOfMAddress);
                _item.mLat = _cursor.getDouble(_cursorIndexOfMLat);
                _item.mLng = _cursor.getDouble(_cursorIndexOfMLng);
                _item.mTitle = _cursor.getString(_cursorIndexOfMTitle);
                _item.mSaveToAlbum = _cursor.getInt(_cursorIndexOfMSaveToAlbum);
                _item.mUploadState = _cursor.getInt(_cursorIndexOfMUploadState);
                _item.mVideoWidth = _cursor.getInt(_cursorIndexOfMVideoWidth);
                _item.mVideoHeight = _cursor.getInt(_cursorIndexOfMVideoHeight);
                _item.mVideoDuration = _cursor.getLong(_cursorIndexOfMVideoDuration);
                _item.uploadedVideoPath = _cursor.getString(_cursorIndexOfUploadedVideoPath);
                _item.uploadedVideoCoverPath = _cursor.getString(_cursorIndexOfUploadedVideoCoverPath);
                _item.albumVideoPath = _cursor.getString(_cursorIndexOfAlbumVideoPath);
                _item.mVideoServiceId = _cursor.getString(_cursorIndexOfVideoServiceId);
                _item.mUserId = _cursor.getString(_cursorIndexOfUserId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns a stream that emits the matching rows, largest id first, once on subscription and
     * again after each change Room records on dt_video. For rows with ids 3, 7 and 5, the emitted
     * list is ordered 7, 5, 3. A null userId binds NULL, and every emission is then an empty list.
     */
    @Override
    public Observable<List<VideoEntity>> observeVideos(int uploadState, String userId) {
        final String _sql = "SELECT * FROM dt_video WHERE upload_state=? AND user_id=? ORDER BY id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // Arguments are bound once here, before the observable exists, so every re-run uses the
        // same uploadState and userId.
        _statement.bindLong(_argIndex, uploadState);
        _argIndex++;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        // false means the query is not wrapped in a transaction. The table array names dt_video as
        // the only table whose invalidation triggers a new run.
        return RxRoom.createObservable(database, false, new String[] {"dt_video"}, new Callable<List<VideoEntity>>() {
            // The query is re-run on every table change, so it is only released once the callable is collected.
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<VideoEntity> call() throws Exception {
                // Each run reuses the same bound statement. Only the cursor is closed in this
                // method, so the statement stays ready for the next emission.
                Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfMVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "video_path");
                    final int _cursorIndexOfMVideoCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_path");
                    final int _cursorIndexOfMSyncDynamicState = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_dynamic_state");
                    final int _cursorIndexOfMSayHelloState = CursorUtil.getColumnIndexOrThrow(_cursor, "say_hello_state");
                    final int _cursorIndexOfMAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
                    final int _cursorIndexOfMLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
                    final int _cursorIndexOfMLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
                    final int _cursorIndexOfMTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfMSaveToAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "save_to_album");
                    final int _cursorIndexOfMUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
                    final int _cursorIndexOfMVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "video_width");
                    final int _cursorIndexOfMVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "video_height");
                    final int _cursorIndexOfMVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "video_duration");
                    final int _cursorIndexOfUploadedVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded_video_path");
                    final int _cursorIndexOfUploadedVideoCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded_cover_path");
                    final int _cursorIndexOfAlbumVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "album_path");
                    final int _cursorIndexOfVideoServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
                    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                    // A fresh list is built on every run, so each emission is a separate snapshot
                    // that later changes do not alter.
                    final List<VideoEntity> _result = new ArrayList<VideoEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final VideoEntity _item;
                        _item = new VideoEntity();
                        _item.mId = _cursor.getInt(_cursorIndexOfId);
                        _item.mVideoPath = _cursor.getString(_cursorIndexOfMVideoPath);
                        _item.mVideoCoverPath = _cursor.getString(_cursorIndexOfMVideoCoverPath);
                        _item.mSyncDynamicState = _cursor.getInt(_cursorIndexOfMSyncDynamicState);
                        _item.mSayHelloState = _cursor.getInt(_cursorIndexOfMSayHelloState);
                        _item.mAddress = _cursor.getString(_cursorIndexOfMAddress);
                        _item.mLat = _cursor.getDouble(_cursorIndexOfMLat);
                        _item.mLng = _cursor.getDouble(_cursorIndexOfMLng);
                        _item.mTitle = _cursor.getString(_cursorIndexOfMTitle);
                        _item.mSaveToAlbum = _cursor.getInt(_cursorIndexOfMSaveToAlbum);
                        _item.mUploadState = _cursor.getInt(_cursorIndexOfMUploadState);
                        _item.mVideoWidth = _cursor.getInt(_cursorIndexOfMVideoWidth);
                        _item.mVideoHeight = _cursor.getInt(_cursorIndexOfMVideoHeight);
                        _item.mVideoDuration = _cursor.getLong(_cursorIndexOfMVideoDuration);
                        _item.uploadedVideoPath = _cursor.getString(_cursorIndexOfUploadedVideoPath);
                        _item.uploadedVideoCoverPath = _cursor.getString(_cursorIndexOfUploadedVideoCoverPath);
                        _item.albumVideoPath = _cursor.getString(_cursorIndexOfAlbumVideoPath);
                        _item.mVideoServiceId = _cursor.getString(_cursorIndexOfVideoServiceId);
                        _item.mUserId = _cursor.getString(_cursorIndexOfUserId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }
}
