/*
 * Maps a login type number to a new sign-in provider instance on each call. Callers must handle
 * the null returned for any other type, such as 0 or 3.
 */
package com.meldetro.thirdplatform.factory;

import com.meldetro.thirdplatform.api.ThirdPartyAuth;
import com.meldetro.thirdplatform.facebook.FacebookPlatform;
import com.meldetro.thirdplatform.google.GooglePlatform;

/**
 * Sign-in providers by login type: 1 Google, 2 Facebook; any other type has none (null).
 */
public class ThirdPartyAuthFactory {

    public static final int TYPE_GOOGLE = 1;
    public static final int TYPE_FACEBOOK = 2;

    private ThirdPartyAuthFactory() {
    }

    /**
     * No instance is cached; two calls with the same type give two separate objects.
     */
    public static ThirdPartyAuth create(int type) {
        switch (type) {
            case TYPE_GOOGLE:
                return new GooglePlatform();
            case TYPE_FACEBOOK:
                return new FacebookPlatform();
            default:
                return null;
        }
    }
}
