package com.calvevik.common.constant;

/**
 * Tag and event name for LogHelper.log.
 */
public final class LogTags {

    private LogTags() {
    }

    public static final String TAG = "live";
    public static final String EVENT = "live_event";
}
