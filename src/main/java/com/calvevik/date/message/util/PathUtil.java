/*
 * Turns any text into a fixed-length hex name through an MD5 digest.
 */
package com.calvevik.date.message.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PathUtil {
    private PathUtil() {
    }

    /** A stable file- and id-safe name for any text: its MD5 in hex. */
    public static String encodeId(String text) {
        try {
            // String.valueOf makes null hash as the four-letter text "null" instead of throwing.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes to two hex digits, giving 32 characters
                // for the 16-byte digest.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
