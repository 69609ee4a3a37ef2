package com.normebex.netty.util.log;

import com.normebex.netty.log.core.Logger;

/**
 * Log entry point of the long connection's status changes.
 */
public class ImsLogger {

    public static void error(String msg) {
        Logger.error(msg);
    }
}
