// Stand-in for Umeng U-Link's com.umeng.umlink.UMLinkListener (U-Link is not served here):
// the callback of a deep link (onLink), of install attribution (onInstall) and of an error.
package com.umeng.umlink;

import android.net.Uri;

import java.util.HashMap;

public interface UMLinkListener {
    void onLink(String path, HashMap<String, String> queryParams);

    void onInstall(HashMap<String, String> installParams, Uri uri);

    void onError(String error);
}
