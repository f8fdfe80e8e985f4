/*
 * Two small static helpers: one returns the app's display label, and the other reports whether a
 * network is currently connected.
 */
package com.quarivik.commons.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The app's name, and whether the phone is online.
 */
public class AppInfo {

    /** the app's label as the launcher shows it */
    public static String getAppName(Context context) {
        // The label comes from PackageManager first. If that lookup fails or returns an empty
        // label, the labelRes string is used, and the package name is used when there is no
        // labelRes.
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            CharSequence label = pm.getApplicationLabel(info);
            if (label != null && label.length() > 0) {
                return label.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int labelRes = context.getApplicationInfo().labelRes;
        return labelRes != 0 ? context.getString(labelRes) : context.getPackageName();
    }

    /** true when a network is connected */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected(Context context) {
        // A null context or a missing ConnectivityManager counts as offline.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // With no active network, getActiveNetworkInfo returns null, which counts as offline. The
        // deprecated API is used here, hence the suppression.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
