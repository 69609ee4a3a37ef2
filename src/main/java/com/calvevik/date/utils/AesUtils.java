/*
 * Decrypts Base64 text with AES using a key read from a system property when the class loads.
 * decryptBase64 decodes the text, decrypts it in ECB mode with PKCS5 padding and reads the result
 * as UTF-8, logging the error and returning null when decryption fails.
 */
package com.calvevik.date.utils;

import android.util.Base64;

import com.calvevik.common.log.Logger;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    /** Setting that holds the key the API server encrypts the IM token with (16, 24 or 32 bytes). */
    public static final String KEY_PROPERTY = "calvevik.im.token.key";
    /**
     * Read once at class load, so setting the property later does not change the key. AES accepts
     * only 16, 24 or 32 byte keys; any other length makes cipher init throw InvalidKeyException.
     */
    private final static byte[] KEY = System.getProperty(KEY_PROPERTY, "").getBytes(StandardCharsets.UTF_8);

    public static String decryptBase64(String content) {
        // Base64.decode throws IllegalArgumentException on malformed input, and since this runs
        // outside the try it reaches the caller instead of producing null.
        byte[] content1 = Base64.decode(content, Base64.DEFAULT);
        try {
            byte[] decrypted = decrypt(content1);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.log(e.toString());
        }

        return null;
    }

    public static byte[] decrypt(byte[] encrypted) throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        // A new Cipher is created on every call, so no cipher state is shared between calls or
        // threads.
        Cipher cipher = createCipher(KEY, Cipher.DECRYPT_MODE);
        return cipher.doFinal(encrypted);
    }

    private static Cipher createCipher(byte[] key, int mode) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, keySpec);
        return cipher;
    }

}
