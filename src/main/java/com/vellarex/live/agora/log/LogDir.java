/*
 * Builds file paths for two SDK log files inside a "logs" folder under the app's external
 * Documents directory, and creates that folder on demand. A failure to get or create the folder
 * comes back as null from getLogDir and as an empty string from the path methods.
 */
package com.vellarex.live.agora.log;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class LogDir {

    public static String getRtcLogPath(Context applicationContext) {
        return buildLogPath(applicationContext, "agora-rtc.log");
    }

    public static String getRtmLogPath(Context context) {
        return buildLogPath(context, "agora-rtm.log");
    }

    /**
     * Returns "" rather than null when the folder is missing or cannot be made. With a ready
     * folder the result is like ".../Documents/logs/agora-rtm.log".
     */
    private static String buildLogPath(Context context, String filename) {
        File file = getLogDir(context);
        if (file == null) {
            return "";
        }
        if (!file.exists()) {
            final boolean flag = file.mkdir();
            if (!flag) {
                return "";
            }
        }
        final File logFile = new File(file, filename);
        return logFile.getAbsolutePath();
    }

    public static File getLogDir(Context context) {
        File result = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "logs");
        if (!result.exists()) {
            final boolean flag = result.mkdirs();
            if (!flag) {
                return null;
            }
        }
        return result;
    }

    public static String getLogDirPath(Context context) {
        File dir = getLogDir(context);
        if (dir != null && dir.exists()) {
            return dir.getAbsolutePath();
        }
        return "";
    }

}
