/*
 * Builds TCVideoFileInfo lists in one of two ways. The first queries MediaStore's external video
 * table, sorted by modification date. The second scans the direct children of one folder, keeping
 * names with a known video extension and opening each file to read its duration. One shared
 * instance holds the context used for the MediaStore query.
 */
package com.tencent.qcloud.ugckit.module.picker.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Lists the local video files: those MediaStore knows, newest first, or the video files of a folder.
 */
public class VideoFileLoader {

    /**
     * Matched as lowercase name suffixes only, so "CLIP.MP4" counts while a video without one of
     * these endings is skipped; file contents are never checked.
     */
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".mkv", ".webm", ".mov", ".ts"};

    private static VideoFileLoader instance;

    private final Context context;

    private VideoFileLoader(Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's context is kept, and later contexts are ignored. The application
     * context is stored so the instance does not hold on to an Activity; the given context is used
     * only when getApplicationContext returns null.
     */
    public static synchronized VideoFileLoader getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new VideoFileLoader(app != null ? app : context);
        }
        return instance;
    }

    /** The videos in MediaStore, newest first; an empty list when none or not readable. */
    public ArrayList<TCVideoFileInfo> loadVideos() {
        ArrayList<TCVideoFileInfo> list = new ArrayList<>();
        // Only these four columns are read; any other MediaStore field stays unset on the result.
        String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION
        };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            // ContentResolver.query may return null, for example when the provider is unavailable;
            // that case yields the empty list.
            if (cursor == null) {
                return list;
            }
            // getColumnIndex gives -1 for a missing column, and each read below checks for this,
            // falling back to 0 for numbers and null for strings.
            int idCol = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            int dataCol = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int nameCol = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
            int durationCol = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            while (cursor.moveToNext()) {
                TCVideoFileInfo info = new TCVideoFileInfo();
                long id = idCol >= 0 ? cursor.getLong(idCol) : 0;
                info.setFileId(id);
                // The content uri is built from the row id; when the id column is missing, id 0 is
                // appended.
                info.setFileUri(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
                info.setFilePath(dataCol >= 0 ? cursor.getString(dataCol) : null);
                info.setFileName(nameCol >= 0 ? cursor.getString(nameCol) : null);
                info.setDuration(durationCol >= 0 ? cursor.getLong(durationCol) : 0);
                info.setFileType(TCVideoFileInfo.FILE_TYPE_VIDEO);
                list.add(info);
            }
        } catch (SecurityException e) {
            // No storage permission: nothing to list.
        } finally {
            // Runs on every path, including the early return and the SecurityException, so the
            // cursor is always closed once opened.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /** The video files directly in dir, newest first; an empty list when dir is not a folder. */
    public ArrayList<TCVideoFileInfo> loadVideos(File dir) {
        ArrayList<TCVideoFileInfo> list = new ArrayList<>();
        // listFiles returns null when dir is not a directory or cannot be read, so both that case
        // and a null dir end in the empty list.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return list;
        }
        ArrayList<File> videos = new ArrayList<>();
        for (File f : files) {
            if (f.isFile() && isVideoName(f.getName())) {
                videos.add(f);
            }
        }
        // Sorts by lastModified with the larger value first; Long.compare avoids the overflow an
        // int-cast subtraction could cause.
        Collections.sort(videos, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File f : videos) {
            TCVideoFileInfo info = new TCVideoFileInfo();
            info.setFilePath(f.getAbsolutePath());
            info.setFileName(f.getName());
            info.setFileUri(Uri.fromFile(f));
            // Each kept file is opened once here on the calling thread, so the time taken grows
            // with the number of videos in the folder.
            info.setDuration(readDuration(f));
            info.setFileType(TCVideoFileInfo.FILE_TYPE_VIDEO);
            list.add(info);
        }
        return list;
    }

    /**
     * Expects a non-null name; the Locale.US lowercase keeps the suffix match independent of the
     * device language.
     */
    static boolean isVideoName(String name) {
        String lower = name.toLowerCase(Locale.US);
        for (String ext : VIDEO_EXTENSIONS) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 when the source cannot be set, the duration key is absent, or the value is not a
     * number, since NumberFormatException is a RuntimeException.
     */
    private static long readDuration(File f) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(f.getAbsolutePath());
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Long.parseLong(d);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            // Errors from release are swallowed so they cannot replace the duration already being
            // returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }
}
