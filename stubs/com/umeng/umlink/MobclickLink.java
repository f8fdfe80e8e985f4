// Stand-in for Umeng U-Link's com.umeng.umlink.MobclickLink (U-Link is not served here): a plain
// attribution stand-in. handleUMLinkURI reads the link itself (its path and query parameters go to
// onLink); install attribution needs Umeng's service, which is not here, so getInstallParams reports
// an error and the app goes on without install parameters.
package com.umeng.umlink;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;

public class MobclickLink {

    public static void handleUMLinkURI(Context context, Uri uri, UMLinkListener listener) {
        if (listener == null) {
            return;
        }
        if (uri == null || uri.toString().isEmpty()) {
            listener.onError("empty link");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(name);
                params.put(name, value == null ? "" : value);
            }
        }
        String path = uri.getPath() == null ? "" : uri.getPath();
        listener.onLink(path, params);
    }

    public static void getInstallParams(Context context, UMLinkListener listener) {
        if (listener != null) {
            listener.onError("install attribution is not available");
        }
    }
}
