/*
 * Uses the provider's onCreate, which the platform calls when the app process starts, to set up
 * WorkManager once with a configuration that logs only at ERROR level and above. The data methods
 * answer every query, type lookup, insert, update and delete with null or zero, so the provider
 * holds no data.
 */
package com.calvevik.date.db.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.work.Configuration;
import androidx.work.WorkManager;

/**
 * 在应用启动时初始化WorkManager的ContentProvider，
 * 不提供任何数据操作
 */
public class YSHContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // The platform calls this on the main thread before the application's onCreate, so
        // WorkManager is configured before that code runs; returning true reports that the
        // provider loaded.
        initializeWork();
        return true;
    }

    private void initializeWork() {
        Context context = getContext();
        // If there is no context, WorkManager is not configured here and onCreate still returns
        // true.
        if (context != null) {
            configureWorkManager(context);
        }
    }

    private void configureWorkManager(Context context) {
        Configuration config = new Configuration.Builder()
                .setMinimumLoggingLevel(android.util.Log.ERROR)
                .build();
        WorkManager.initialize(context, config);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
