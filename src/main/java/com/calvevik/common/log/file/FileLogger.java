/*
 * Formats log calls into lines and appends them to a per-day file on one background thread. Every
 * public entry point feeds append, which joins the parts and passes the message to Logger.debug.
 * Only when Logger.isEnabled() holds does append queue a write task. That task finds the file
 * through logFile and appends one timestamped line. The folder is the one given to setDirectory,
 * else files/logs under BaseApplication's files dir.
 */
package com.calvevik.common.log.file;

import android.content.Context;

import com.calvevik.base.BaseApplication;
import com.calvevik.common.log.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Appends log lines to files/logs/app-yyyyMMdd.log (one writer thread) while logging is enabled;
 * each line is also sent to {@link Logger}.
 */
public final class FileLogger {

    /**
     * One daemon thread runs the writes in the order they were queued, so lines keep the order of
     * the calls and the writer does not keep the process alive.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "file-logger");
        t.setDaemon(true);
        return t;
    });
    /**
     * Volatile because it is set on a caller thread and read on the writer thread.
     */
    private static volatile File directory;

    private FileLogger() {
    }

    /** Folder the log files go to; by default the app's files/logs. */
    public static void setDirectory(File dir) {
        directory = dir;
    }

    /**
     * Returns null, and the line is dropped, when no folder was set and there is no application
     * yet, or when the folder cannot be created.
     */
    static File logFile(Date now) {
        File dir = directory;
        if (dir == null) {
            Context app = BaseApplication.getInstance();
            if (app == null) {
                return null;
            }
            dir = new File(app.getFilesDir(), "logs");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The day comes from the time of the call, so a line logged at 23:59:59.999 goes to that
        // day's file even if it is written after midnight.
        return new File(dir, "app-" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
    }

    /**
     * Parts are joined with single spaces and nulls print as "null": ("id", 5, null) gives "id 5
     * null", and no parts give an empty message.
     */
    private static void append(final String level, Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(p);
        }
        final String msg = sb.toString();
        Logger.debug("FileLogger", msg);
        if (!Logger.isEnabled()) {
            return;
        }
        // Taken on the caller's thread, so both the file's day and the line's timestamp are the
        // call time, not the write time.
        final Date now = new Date();
        WRITER.execute(() -> {
            File f = logFile(now);
            if (f == null) {
                return;
            }
            // Opened in append mode and closed again after each line.
            try (FileWriter w = new FileWriter(f, true)) {
                w.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + level + " " + msg + "\n");
            } catch (IOException ignored) {
                // logging must never break the caller
            }
        });
    }

    public static void write(Object... parts) {
        append("D", parts);
    }

    public static void writeLog(Object... parts) {
        append("D", parts);
    }

    public static void log(Object... parts) {
        append("D", parts);
    }

    public static void debug(Object... parts) {
        append("D", parts);
    }

    public static void d(Object... parts) {
        append("D", parts);
    }

    public static void error(Object... parts) {
        append("E", parts);
    }
}
