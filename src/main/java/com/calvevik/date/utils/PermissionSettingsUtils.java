/*
 * Opens a settings screen for the running app. It picks a vendor-specific permission screen by
 * android.os.Build.MANUFACTURER, and falls back to the standard application details page when no
 * case matches or a vendor screen can't be started. Every launch goes through
 * startActivityForResult on the caller's Activity with request code 1000. The package name is read
 * once from BaseApplication when the class loads and is put into the vendor intents, while the
 * details page uses the Activity's own package name. Two further helpers show a permission tips
 * dialog and map a few permission strings to localized labels.
 */
package com.calvevik.date.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.base.BaseApplication;
import com.calvevik.date.view.dialog.PermissionTipsDialogFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 跳转到各厂商的权限设置页面
 */

public class PermissionSettingsUtils {
    /**
     * Read in the static initializer, so BaseApplication.getInstance() must already return the
     * application when this class is first used. The vendor branches use it as an intent action or
     * as a package extra.
     */
    private static String packageName = BaseApplication.getInstance().getPackageName();

    public static void openPermissionSettings(Activity context) {
        String manufacturer = android.os.Build.MANUFACTURER;
        Logger.log("手机品牌=== : " + manufacturer);
        // The switch on a String is case-sensitive, so a manufacturer value spelled differently
        // from these cases, such as "Huawei" for "HUAWEI", reaches default. The vivo, samsung and
        // default paths all end on the app details page.
        switch (manufacturer) {
        case "HUAWEI": // 华为
            openHuaweiPermissionSettings(context);
            break;
        case "Meizu": // 魅族
            openMeizuPermissionSettings(context);
            break;
        case "Xiaomi": // 小米
            openXiaomiPermissionSettings(context);
            break;
        case "Sony": // 索尼
            openSonyPermissionSettings(context);
            break;
        case "OPPO":
            openOppoPermissionSettings(context);
            break;
        case "LG":
            openLgPermissionSettings(context);
            break;
        case "vivo":
            openAppDetailsSettings(context);
            break;
        case "samsung": // 三星
            openSamsungPermissionSettings(context);
            break;
        case "Coolpad": // 酷派
            openCoolpadPermissionSettings(context);
            break;
        default: // 其他
            openAppDetailsSettings(context);
            break;
        }
    }

    /**
     * LG权限设置
     */
    private static void openLgPermissionSettings(Activity context) {
        try {
            // The package name becomes the intent's action, and the explicit component decides
            // which activity starts. If that component isn't installed, startActivityForResult
            // throws ActivityNotFoundException and the catch opens the details page instead.
            Intent intent = new Intent(packageName);
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$AccessLockSummaryActivity"));
            context.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            openAppDetailsSettings(context);
        }
    }

    /**
     * Sony权限设置
     */
    private static void openSonyPermissionSettings(Activity context) {
        try {
            // Same pattern as the LG branch: the package name is the action, and a missing Sony
            // component falls through the catch to the details page.
            Intent intent = new Intent(packageName);
            intent.setComponent(new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity"));
            context.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            openAppDetailsSettings(context);
        }
    }

    /**
     * 华为权限设置
     */
    private static void openHuaweiPermissionSettings(Activity context) {
        try {
            Intent intent = new Intent(packageName);
            // Combined with startActivityForResult, FLAG_ACTIVITY_NEW_TASK makes Android deliver a
            // cancelled result for request 1000 at once instead of when the screen closes.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
            context.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            openAppDetailsSettings(context);
        }

    }

    /**
     * Runs getprop for the MIUI version property and returns the first line of its output, for
     * example "V8". If the command can't be run or read, the IOException is logged and null is
     * returned.
     */
    private static String getMiuiVersionName() {
        BufferedReader bufferedReader = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            return bufferedReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    // This close runs in finally, so the reader is closed after a successful
                    // readLine as well as after a failure.
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 小米权限设置
     */
    private static void openXiaomiPermissionSettings(Activity context) {
        String miui = getMiuiVersionName();
        Intent intent = new Intent();

        // Stays true only for MIUI V6 to V9. Any other value, including null from a failed
        // getprop, opens the details page right away and skips the launch below.
        boolean configureSettings = true;
        if ("V6".equals(miui) || "V7".equals(miui)) {
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", packageName);
        } else if ("V8".equals(miui) || "V9".equals(miui)) {
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", packageName);
        } else {
            configureSettings = false;
            openAppDetailsSettings(context);
        }

        try {
            // resolveActivity returns null when no installed activity matches the intent. In that
            // case this method starts no activity, and unlike the other vendor branches it has no
            // fallback here.
            if (configureSettings && context.getPackageManager().resolveActivity(intent, 0) != null) {
                context.startActivityForResult(intent, 1000);
            }
        } catch (Exception e) {
            //如果失败，可以添加权限被拒绝的提示并提供一个按钮用于手动跳转到设置页面
        }
    }

    /**
     * 魅族权限设置
     */
    private static void openMeizuPermissionSettings(Activity context) {
        try {
            // The Meizu security action names the target app through the "packageName" extra. Only
            // ActivityNotFoundException is caught, so any other exception from the start reaches
            // the caller.
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", packageName);
            context.startActivityForResult(intent, 1000);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            openAppDetailsSettings(context);
        }
    }

    /**
     * 三星权限设置
     */
    private static void openSamsungPermissionSettings(Activity context) {
        // Samsung has no dedicated screen here and goes straight to the standard details page.
        openAppDetailsSettings(context);
    }

    /**
     * 应用详情页面
     */
    private static void openAppDetailsSettings(Activity context) {
        // The standard application details action. The "package" scheme URI, for example
        // package:com.example.app, selects which app's page opens. A failure here is only logged,
        // which makes this the last step of every fallback path in the class.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // Uses the Activity's own package name rather than the cached static field.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        try {
            context.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //oppo权限设置
    private static void openOppoPermissionSettings(Activity context) {
        // Starts the launcher activity of the given security package rather than a specific
        // permission screen.
        launchAppByPackage("com.coloros.safecenter", context);
    }

    //酷派权限设置
    private static void openCoolpadPermissionSettings(Activity context) {
        // The string is passed to getPackageInfo unchanged. If no installed package has that name,
        // the app details page opens.
        launchAppByPackage("com.yulong.android.security:remote", context);
    }

    //指定包名应用
    private static void launchAppByPackage(String tarPackage, Activity context) {
        // Looks up tarPackage, queries its CATEGORY_LAUNCHER activities, and starts the first
        // match explicitly with request code 1000.
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException for a name that isn't installed, which
            // leaves packageInfo null for the check below.
            packageInfo = context.getPackageManager().getPackageInfo(tarPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A missing package falls back to the app details page.
        if (packageInfo == null) {
            openAppDetailsSettings(context);
            return;
        }
        // 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // setPackage limits the launcher query to the package that was just found.
        resolveIntent.setPackage(packageInfo.packageName);
        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
        // If the package has no launcher activity, the app details page opens. Otherwise only the
        // first match is used.
        if (resolveinfoList.size() > 0) {
            ResolveInfo resolveinfo = resolveinfoList.iterator().next();
            if (resolveinfo != null) {
                // packagename = 参数packname
                String packageName = resolveinfo.activityInfo.packageName;
                // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
                String className = resolveinfo.activityInfo.name;
                // LAUNCHER Intent
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // 设置ComponentName参数1:packagename参数2:MainActivity路径
                ComponentName cn = new ComponentName(packageName, className);
                // Setting an explicit ComponentName starts exactly that activity instead of asking
                // the system to resolve the intent again.
                intent.setComponent(cn);
                try {
                    // A failed start also falls back to the app details page.
                    context.startActivityForResult(intent, 1000);
                } catch (Exception e) { // 抛出异常就直接打开设置页面
                    // The details page opens before the stack trace is printed, so the user still
                    // lands on a settings screen.
                    openAppDetailsSettings(context);
                    e.printStackTrace();
                }
            }
        } else {
            openAppDetailsSettings(context);
        }
    }

    /**
     * 显示权限提示弹窗
     */
    public static void showPermissionTips(FragmentActivity activity, ArrayList<String> permissions) {
        // The permissions list must not be null, because size() is called on it. An empty list
        // shows nothing, and a non-empty one shows the dialog under the fragment tag
        // "PermissionTipsDialogFragment".
        if (permissions.size() > 0) {
            PermissionTipsDialogFragment.newInstance(true, permissions).show(activity.getSupportFragmentManager(), "PermissionTipsDialogFragment");
        }
    }

    /**
     * 获取权限名称
     */
    public static String getPermissionName(String permission) {
        // Starts empty so that a permission outside the five cases below returns unchanged. For
        // example, "android.permission.READ_CONTACTS" comes back as is. The permission argument
        // must not be null, since switching on a null String throws NullPointerException.
        String permissionName = "";
        switch (permission) {
        case android.Manifest.permission.CAMERA:
            permissionName = BaseApplication.getInstance().getString(R.string.camera);
            break;
        case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
            permissionName = BaseApplication.getInstance().getString(R.string.storage);
            break;
        case android.Manifest.permission.RECORD_AUDIO:
            permissionName = BaseApplication.getInstance().getString(R.string.microphone);
            break;
        case android.Manifest.permission.READ_PHONE_STATE:
            permissionName = BaseApplication.getInstance().getString(R.string.phone);
            break;
        case android.Manifest.permission.ACCESS_FINE_LOCATION:
            permissionName = BaseApplication.getInstance().getString(R.string.location_p);
            break;
        }
        // Also falls back to the raw permission string when a matched resource string is itself
        // empty.
        return TextUtils.isEmpty(permissionName) ? permission : permissionName;
    }
}
