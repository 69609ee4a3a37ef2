package com.calvevik.base.click;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * File Uris (through the app's FileProvider when declared, else file://), main-thread test,
 * installed-package and version look-ups.
 */
public class FileUriUtils {

    /**
     * Starts as the process's main looper; init replaces it only with a non-null looper.
     */
    private static Looper mainLooper = Looper.getMainLooper();

    public static void init(Looper looper) {
        if (looper != null) {
            mainLooper = looper;
        }
    }

    public static boolean isMainThread() {
        // A thread without a looper gets null here, so it counts as not main.
        return Looper.myLooper() == mainLooper;
    }

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    public static Uri getUriForFile(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, getAuthority(context), file);
        } catch (RuntimeException e) {
            // No FileProvider declared for this authority, or the file is outside its paths.
            return Uri.fromFile(file);
        }
    }

    public static Uri getUri(Context context, File file) {
        return getUriForFile(context, file);
    }

    public static Uri getFileUri(Context context, File file) {
        return getUriForFile(context, file);
    }

    public static Uri toUri(Context context, File file) {
        return getUriForFile(context, file);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app's version name; a failed lookup reaches the caller. */
    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // A package without a version name gives an empty string rather than null.
        return info.versionName == null ? "" : info.versionName;
    }
}
