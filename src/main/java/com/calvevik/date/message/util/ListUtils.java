/*
 * True for a null or empty collection, so callers need no separate null check.
 */
package com.calvevik.date.message.util;

import java.util.Collection;

public final class ListUtils {
    private ListUtils() {
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
