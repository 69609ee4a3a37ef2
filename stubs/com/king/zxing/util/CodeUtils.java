// Stand-in for zxing-lite v1 CodeUtils: QR encode/decode through ZXing core (com.google.zxing) when it is on
// the class path (looked up at run time); without it encoding gives null and decoding gives null.
package com.king.zxing.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.Map;

public final class CodeUtils {
    private CodeUtils() {
    }

    /**
     * This stub looks up ZXing classes by name at run time, so if ZXing core is absent both
     * methods return null. The library calls ZXing directly instead.
     */
    private static Class<?> zxing(String name) throws ClassNotFoundException {
        return Class.forName("com.google.zxing." + name);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Bitmap createQRCode(String content, int heightPix) {
        if (content == null || content.isEmpty() || heightPix <= 0) {
            return null;
        }
        try {
            Class<? extends Enum> format = (Class<? extends Enum>) zxing("BarcodeFormat");
            Class<? extends Enum> hintType = (Class<? extends Enum>) zxing("EncodeHintType");
            Map hints = new EnumMap(hintType);
            hints.put(Enum.valueOf(hintType, "CHARACTER_SET"), "utf-8");
            hints.put(Enum.valueOf(hintType, "MARGIN"), 1);
            Object writer = zxing("qrcode.QRCodeWriter").getConstructor().newInstance();
            Method encode = writer.getClass().getMethod("encode", String.class, format, int.class, int.class, Map.class);
            Object matrix = encode.invoke(writer, content, Enum.valueOf(format, "QR_CODE"), heightPix, heightPix, hints);
            Method get = matrix.getClass().getMethod("get", int.class, int.class);
            int[] pixels = new int[heightPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < heightPix; x++) {
                    pixels[y * heightPix + x] = (Boolean) get.invoke(matrix, x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(heightPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, heightPix, 0, 0, heightPix, heightPix);
            return bitmap;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    public static String parseQRCode(String bitmapPath) {
        Bitmap bitmap = bitmapPath == null ? null : BitmapFactory.decodeFile(bitmapPath);
        if (bitmap == null) {
            return null;
        }
        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            Object source = zxing("RGBLuminanceSource").getConstructor(int.class, int.class, int[].class).newInstance(w, h, pixels);
            Class<?> luminance = zxing("LuminanceSource");
            Object binarizer = zxing("common.HybridBinarizer").getConstructor(luminance).newInstance(source);
            Object binary = zxing("BinaryBitmap").getConstructor(zxing("Binarizer")).newInstance(binarizer);
            Object reader = zxing("qrcode.QRCodeReader").getConstructor().newInstance();
            Object result = reader.getClass().getMethod("decode", binary.getClass()).invoke(reader, binary);
            return (String) result.getClass().getMethod("getText").invoke(result);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
