/*
 * Builds names and paths for files in object storage: a hashed, time-stamped upload name from a
 * local path, relative folders that end in a separator so a name can follow directly, and full
 * URLs under getBasePath. stripBasePath turns such a URL back into its relative key, and
 * getResizedImageUrl adds a resize query. The members after the alias note only delegate to the
 * ones above them.
 */
package com.calvevik.common.oss.util;

import android.text.TextUtils;

import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.log.Logger;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class OssUtils {

    /**
     * The name is the MD5 of the millisecond clock joined with the file name, as 32 hex
     * characters, then a second clock reading and the extension, so "/sdcard/a/pic.jpg" gives 32
     * hex characters, some digits and ".jpg".
     */
    public static String getUniqueFileName(String filePath) {
        // Null, empty, slash-free or slash-ended input is returned as it is, so a bare "pic.jpg"
        // is not made unique.
        if (TextUtils.isEmpty(filePath) || filePath.lastIndexOf('/') <= -1 || (filePath.lastIndexOf('/') >= (filePath.length() - 1))) {
            Logger.log(filePath);
            return filePath;
        }

        String fn = filePath.substring(filePath.lastIndexOf('/') + 1);
        String ft = "";
        if (fn.contains(".")) {
            int fl = fn.lastIndexOf(".");
            // The extension keeps its dot and is taken only when the dot is not last: "a.tar.gz"
            // gives ".gz", "photo." gives none, and ".nomedia" gives the whole name.
            if (fl > -1 && fl < (fn.length() - 1)) {
                ft = fn.substring(fl);
            }
        }

        String seed = System.currentTimeMillis() + fn;
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            md.update(seed.getBytes());
            fn = toHex(md.digest()) + System.currentTimeMillis() + ft;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // The name's hashCode may be negative, which gives the result a leading '-'.
            fn = String.valueOf(fn.hashCode()) + System.currentTimeMillis() + ft;
        }
        return fn;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder();
        for (byte aByte : bytes) {
            // Masking reads the signed byte as 0 to 255, and the padding keeps two characters per
            // byte: 10 gives "0a" and -1 gives "ff".
            String hex = Integer.toHexString(aByte & 0xff);
            if (hex.length() == 1) {
                ret.append('0');
            }
            ret.append(hex);
        }
        return ret.toString();
    }

    public static String stripBasePath(String url) {
        // eg:
        // <base path>/upload/images/geren_touxiang/FEBB1DBB_1515653023478.jpg
        // ------>
        // upload/images/geren_touxiang/FEBB1DBB_1515653023478.jpg
        if (TextUtils.isEmpty(url) || !url.contains(getBasePath())) {
            return null;
        }
        return url.replaceAll(getBasePath(), "");
    }

    public static String getBasePath() {
        // Rebuilt from ServerConfig on each call.
        return ServerConfig.baseUrl + ServerConfig.ossEndpoint + File.separator;
    }

    public static String getPersonalAvatarDir() {
        return "upload" + File.separator + "images" + File.separator + "geren_touxiang" + File.separator;
    }

    public static String getRealPersonAvatarDir() {
        return "upload" + File.separator + "images" + File.separator + "zhenren_touxiang" + File.separator;
    }

    public static String getGroupAvatarDir() {
        return "upload" + File.separator + "images" + File.separator + "qun_touxiang" + File.separator;
    }

    public static String getProductImageDir() {
        return "upload" + File.separator + "images" + File.separator + "pro_img" + File.separator;
    }

    public static String getCustomEmojiDir() {
        return "upload" + File.separator + "images" + File.separator + "custom_emoji" + File.separator;
    }

    public static String getMomentImageDir() {
        return "upload" + File.separator + "images" + File.separator + "dongtai_quan" + File.separator;
    }

    public static String getVideoDir() {
        return "upload" + File.separator + "files" + File.separator + "videos" + File.separator;
    }

    public static String getVoiceDir() {
        return "upload" + File.separator + "files" + File.separator + "voices" + File.separator;
    }

    public static String getResizedImageUrl(String src, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        if (src == null) {
            return "";
        }
        // Only a URL that contains "oss", has no query yet, and is larger than the target on both
        // sides is changed, and only dstWidth goes into the query: 1080x1920 to 540x960 gains
        // "?x-oss-process=image/resize,w_540".
        return (src.contains("oss")
                && !src.contains("?")
                && srcWidth > dstWidth
                && srcHeight > dstHeight) ?
                (src + "?x-oss-process=image/resize,w_" + dstWidth) : src;
    }

    // Other names callers use for the members above.

    public static String getUrlPrefix() {
        return getBasePath();
    }

    public static String getBaseUrl() {
        return getBasePath();
    }

    public static String getFileName(String filePath) {
        return getUniqueFileName(filePath);
    }

    public static String buildFileName(String filePath) {
        return getUniqueFileName(filePath);
    }

    public static String getContentKey(String url) {
        return stripBasePath(url);
    }

    /** Avatar, cover and profile pictures (the callers save the result as the avatar). */
    public static String getImageDir() {
        return getPersonalAvatarDir();
    }

    public static String getPhotoDir() {
        return getPersonalAvatarDir();
    }

    public static String getObjectDir() {
        return getPersonalAvatarDir();
    }

    /** Group avatars. */
    public static String getUploadDir() {
        return getGroupAvatarDir();
    }

    /** Feedback pictures go to the problem-image folder (pro_img). */
    public static String getFeedbackDir() {
        return getProductImageDir();
    }
}
