/*
 * Opens a settings screen where the user can change this app's permissions, trying targets in
 * turn. startSetting first checks the manufacturer and starts a vendor permission editor when one
 * resolves. Otherwise it probes two vendor security packages by launch intent, then falls back to
 * the standard app-details screen and finally the applications list. The vendor version comes from
 * running getprop in a child process and parsing its one-line output.
 */
package com.tordavia.basekit.permisson;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

class Utils {
    /**
     * Default for the property read; getSystemVersionCode also maps this value to 0.
     */
    private static final String UNKNOWN = "UNKNOWN";
    private static final String oppoSafePackageName = "com.oppo.safe";
    private static final String vivoSecurePackageName = "com.iqoo.secure";

    /**
     * 跳转至权限设置界面
     *
     * @param mActivity          Context
     * @param REQUEST_CODE_SETTING 跳转权限设置界面的requestCode值
     */
    static void startSetting(Activity mActivity, int REQUEST_CODE_SETTING) {

        //对MIUI进行适配
        if (isMIUI()) {
            // Null when the parsed version is below 6, which isIntentAvailable treats as
            // unavailable, so control falls through to the checks below.
            Intent intent = getSettingIntent(mActivity);
            if (isIntentAvailable(mActivity, intent)) {
                mActivity.startActivityForResult(intent,REQUEST_CODE_SETTING);
                return;
            }
        }

        // Each vendor package is launched with startActivity, so REQUEST_CODE_SETTING is not
        // passed on these two paths.
        if (hasOppoSafe(mActivity)) {
            launchOppoAppDetailSetting(mActivity);
        } else if (hasVivoSecure(mActivity)) {
            launchVivoAppDetailSetting(mActivity);
        } else {

            try {
                // The package: URI makes the details screen open for this app rather than a list.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + mActivity.getPackageName()));
                mActivity.startActivityForResult(intent, REQUEST_CODE_SETTING);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                // Used when the details screen cannot be resolved; any failure here is only
                // printed, so the caller gets no sign that nothing opened.
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    mActivity.startActivityForResult(intent, REQUEST_CODE_SETTING);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        }
    }

    private static boolean isMIUI() {
        // Exact, case-sensitive comparison with the manufacturer string.
        return Build.MANUFACTURER.equals("Xiaomi");
    }

    private static Intent getSettingIntent(Context context) {
        Intent appIntent = null;
        int miuiVersion = getSystemVersionCode();
        if (miuiVersion >= 6) {
            appIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            appIntent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            appIntent.putExtra("extra_pkgname", context.getPackageName());
        }
        return appIntent;
    }

    private static int getSystemVersionCode() {
        String systemProperty = getSystemProperty();
        // Only a two-character value passes: "V9" gives 9, while "V12", null, empty or UNKNOWN
        // give 0.
        if (TextUtils.isEmpty(systemProperty) || systemProperty.equals(UNKNOWN) || systemProperty.length() != 2)
            return 0;
        if (!systemProperty.toUpperCase().startsWith("V")) return 0;
        Integer version = 0;
        try {
            // Drops the leading letter; a non-digit second character such as "Vx" throws, is
            // printed, and leaves 0.
            version = Integer.valueOf(systemProperty.substring(1));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return version;
    }

    private static String getSystemProperty() {
        String line = UNKNOWN;
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            // Only the first output line is read; empty output yields null, which the version
            // parse treats as empty, and an IOException leaves UNKNOWN.
            line = input.readLine();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    private static boolean isIntentAvailable(Context context, Intent intent) {
        // A null intent counts as unavailable before the package manager is queried.
        return intent != null && context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
    }

    private static Boolean hasVivoSecure(Context context) {
        // A non-null launch intent means the package is installed and has a launchable activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(vivoSecurePackageName);
        return intent != null;
    }

    private static Boolean hasOppoSafe(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(oppoSafePackageName);
        return intent != null;
    }

    private static void launchVivoAppDetailSetting(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(vivoSecurePackageName);
        context.startActivity(intent);
    }

    private static void launchOppoAppDetailSetting(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(oppoSafePackageName);
        context.startActivity(intent);
    }
}
