// Stand-in for xLog com.elvishew.xlog.LogLevel: the level numbers and their names.
package com.elvishew.xlog;

public class LogLevel {
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ALL = Integer.MIN_VALUE;
    public static final int NONE = Integer.MAX_VALUE;

    public static String getLevelName(int level) {
        switch (level) {
            case VERBOSE: return "VERBOSE";
            case DEBUG: return "DEBUG";
            case INFO: return "INFO";
            case WARN: return "WARN";
            case ERROR: return "ERROR";
            default: return level < VERBOSE ? "VERBOSE-" + (VERBOSE - level) : "ERROR+" + (level - ERROR);
        }
    }

    public static String getShortLevelName(int level) {
        switch (level) {
            case VERBOSE: return "V";
            case DEBUG: return "D";
            case INFO: return "I";
            case WARN: return "W";
            case ERROR: return "E";
            default: return level < VERBOSE ? "V-" + (VERBOSE - level) : "E+" + (level - ERROR);
        }
    }
}
