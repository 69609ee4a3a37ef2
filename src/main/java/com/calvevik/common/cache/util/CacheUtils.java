/*
 * Hashes cache keys into fixed-form strings and closes streams without throwing.
 */
package com.calvevik.common.cache.util;

import java.io.Closeable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Disk-cache key hashing (MD5 hex, safe as a DiskLruCache key) and quiet closing.
 */
public final class CacheUtils {

    private CacheUtils() {
    }

    public static String hashKey(String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Hashes the UTF-8 bytes, so the result doesn't depend on the platform charset.
            byte[] digest = md.digest(key.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending; each byte gives two
                // lowercase hex digits, 32 characters in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Falls back to the decimal hash code, which can start with a minus sign.
            return String.valueOf(key.hashCode());
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Any exception from close is swallowed, and a null argument is accepted.
                closeable.close();
            } catch (Exception ignored) {
                // nothing to do
            }
        }
    }
}
