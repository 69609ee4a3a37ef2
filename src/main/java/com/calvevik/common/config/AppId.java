package com.calvevik.common.config;

/**
 * Numeric app id; the short-video feed closes its host screen when an error carries this code.
 */
public final class AppId {

    private AppId() {
    }

    public static final int appId = 1001;
}
