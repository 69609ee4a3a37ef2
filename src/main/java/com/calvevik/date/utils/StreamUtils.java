/*
 * Reads a whole stream into a String line by line, and checks text for characters outside an
 * allowed set.
 */
package com.calvevik.date.utils;

import com.calvevik.common.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils {

    @SuppressWarnings("resource")
    public static String readStream(InputStream inputStream, String ENCODING) {
        // Each line gets "\n" appended, so "\r\n" endings become "\n" and any non-empty result
        // ends with a newline. An IOException, including one for an unknown encoding name, is
        // logged and the text read so far is returned. The stream is closed in finally either way.
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, ENCODING));
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            inputStream.close();
        } catch (IOException e) {
            Logger.log(e.toString());
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger.log(e.toString());
            }
        }
        return sb.toString();
    }

    public static String readStream(InputStream inputStream) {
        return readStream(inputStream, "utf-8");
    }

    public static boolean containsInvalidChar(String content) {
        int len = content.length();
        for (int i = 0; i < len; i++) {
            if (isInvalidChar(content.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A char never exceeds 0xFFFF, so surrogate halves (0xD800 to 0xDFFF), 0xFFFE and 0xFFFF all
     * test invalid. As a result, a string containing an emoji makes containsInvalidChar return
     * true, while NUL is accepted.
     */
    public static boolean isInvalidChar(char c) {
        return !(c == 0 || c == 0x9 || c == 0xA || c == 0xD
                || (c >= 0x20 && c <= 0xD7FF)
                || (c >= 0xE000 && c <= 0xFFFD)
                || (c >= 0x10000 && c <= 0x10FFFF));
    }


}
