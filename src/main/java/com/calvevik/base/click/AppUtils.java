/*
 * Static helpers for Android UI and app code. The click guards pass through to FastClickUtils.
 * Manifest meta-data reads go through one lookup that turns failures into the caller's default.
 * The rest cover screen metrics, dp conversion, colours, rounded clipping, the soft keyboard, an
 * ID number check and a bitmap sample size, with no state beyond the constant tables that isIdCard
 * reads.
 */
package com.calvevik.base.click;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import java.util.regex.Pattern;

/**
 * App helpers: click guard, manifest meta-data, screen size, dp, colours, corners, keyboard.
 */
public class AppUtils {

    /**
     * Seventeen digits followed by a digit or X in either case, so only strings of exactly
     * eighteen characters pass.
     */
    private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[\\dXx]$");
    /**
     * One weight for each of the first seventeen digits, applied in order of position by isIdCard.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum modulo 11, so it has an entry for every remainder from 0 to 10.
     */
    private static final char[] ID_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isFastDoubleClick() {
        return FastClickUtils.isFastDoubleClick();
    }

    public static boolean isFastClick() {
        return FastClickUtils.isFastClick();
    }

    /**
     * Any failure of the package lookup comes back as null, so the getters fall back to their
     * defaults instead of throwing.
     */
    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean getMetaBoolean(Context context, String key, boolean def) {
        Bundle data = metaData(context);
        // A missing bundle or a missing key gives def without reading the bundle.
        return data == null || !data.containsKey(key) ? def : data.getBoolean(key, def);
    }

    public static int getMetaInt(Context context, String key, int def) {
        Bundle data = metaData(context);
        return data == null || !data.containsKey(key) ? def : data.getInt(key, def);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at density
        // 2.75 is 27.5, plus 0.5 is 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getColorRes(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** Clips the view to a rounded rectangle of the given radius (px). */
    public static void setRoundCorner(View view, final float radius) {
        if (view == null) {
            return;
        }
        // The outline is built from the view's size at the time it is asked for, so the corners
        // follow later resizes.
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        // Without this the outline only shapes shadows; this makes drawing clip to it.
        view.setClipToOutline(true);
    }

    public static void clipRoundCorner(View view, float radius) {
        setRoundCorner(view, radius);
    }

    public static void showKeyboard(Context context, View view) {
        if (view == null) {
            return;
        }
        // The input method shows for the focused view, so focus is taken first.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // A view not attached to a window has no window token, so there is nothing to hide it
            // from.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Checks an 18-digit Chinese ID number, including its check digit. */
    public static boolean isIdCard(String id) {
        if (id == null || !ID_CARD.matcher(id).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Subtracting '0' gives each character's digit value; the pattern has already ensured
            // that the first 17 characters are digits.
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // The last character is compared in upper case, so a lower-case x check character is
        // accepted.
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK[sum % 11];
    }

    /**
     * Sample size for decoding so that the image fits minSideLength and maxNumOfPixels (-1 means
     * no limit); rounded up to a power of two when at most 8.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // This is the smallest factor that keeps width times height within maxNumOfPixels. A 4000
        // by 3000 image with a limit of 1,000,000 gives ceil(sqrt(12)) = 4.
        int lower = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // This is the largest factor that keeps both sides at least minSideLength; with no side
        // limit, 128 stands in as the bound.
        int upper = minSideLength == -1 ? 128
                : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        int initial;
        // When the two limits conflict, the pixel limit wins.
        if (upper < lower) {
            initial = lower;
        } else if (maxNumOfPixels == -1 && minSideLength == -1) {
            initial = 1;
        } else if (minSideLength == -1) {
            initial = lower;
        } else {
            initial = upper;
        }
        // Up to 8, the factor is rounded up to a power of two: 3 becomes 4 and 5 becomes 8.
        if (initial <= 8) {
            int size = 1;
            while (size < initial) {
                size <<= 1;
            }
            return size;
        }
        // Above 8, the factor is rounded up to a multiple of 8: 13 becomes 16.
        return (initial + 7) / 8 * 8;
    }
}
