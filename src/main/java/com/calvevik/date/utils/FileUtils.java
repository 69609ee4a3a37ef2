/*
 * Hashes text or file contents with MD5 into lower-case hex, and cuts file names out of paths or
 * URLs. Both hash paths share the hex helper. Failures come back as empty text or null instead of
 * exceptions.
 */
package com.calvevik.date.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 of strings and files (lower-case hex), file names from paths and URLs.
 */
public final class FileUtils {

    private FileUtils() {
    }

    private static String hex(byte[] digest) {
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Each byte gives two digits, high nibble first; Character.forDigit yields lower-case
            // letters, so a 16-byte digest becomes 32 characters.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static String md5(String text) {
        return md5(text, "UTF-8");
    }

    public static String md5(String text, String charset) {
        // Null text returns empty text, not a digest.
        if (text == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null charset means UTF-8. An unknown charset name throws inside the try, and the
            // method then returns empty text.
            Charset cs = charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset);
            return hex(md.digest(text.getBytes(cs)));
        } catch (Exception e) {
            return "";
        }
    }

    /** MD5 of the file's bytes, or null when it can't be read. */
    public static String getFileMd5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            // Reads in 8 KB chunks, so a large file is never held whole in memory.
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return hex(md.digest());
        } catch (Exception e) {
            return null;
        }
    }

    public static String getFileMd5(String path) {
        return path == null ? null : getFileMd5(new File(path));
    }

    /** Last path segment without query or fragment: ".../a/b.mp4?x=1" gives "b.mp4". */
    public static String getFileName(String pathOrUrl) {
        if (pathOrUrl == null) {
            return "";
        }
        String s = pathOrUrl;
        // The query is cut before the fragment, so "a/b.mp4#x?y" first drops "?y" and then "#x",
        // giving "b.mp4". A path that ends in "/" gives empty text.
        int cut = s.indexOf('?');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        cut = s.indexOf('#');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        int slash = s.lastIndexOf('/');
        return slash >= 0 ? s.substring(slash + 1) : s;
    }
}
