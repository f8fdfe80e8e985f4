/*
 * Builds the parameter map sent with ad list requests: it takes the map from ADKit's builder and
 * adds platform, package, channel, language, app version, OS and device model fields.
 */
package com.tordavia.basekit.ad;

import android.content.Context;
import android.os.Build;

import com.tordavia.basekit.ADKit;
import com.tordavia.basekit.utils.AppUtils;
import com.tordavia.basekit.utils.DeviceUtils;

import java.util.HashMap;

class ParamsUtil {

    /**
     * Entries are put into the map returned by getRequestMap, so same-named keys from it are
     * replaced, and getAdList adds its own keys to this same map.
     */
    static HashMap<String, String> createGeneralMap(Context contex) {
        HashMap<String, String> map = ADKit.getBuilder(contex.getApplicationContext()).getRequestMap();
        map.put("sys", "android");
        map.put("bundleid", AppUtils.getPackageName(contex));
        map.put("channel", AppUtils.getChannel(contex));
        map.put("language", DeviceUtils.getLanguage());
        map.put("appver", AppUtils.getVersionName(contex));
        map.put("appvercode", "" + AppUtils.getVersionCode(contex));
        map.put("sysname", Build.VERSION.RELEASE);
        map.put("sysver", "" + Build.VERSION.SDK_INT);
        map.put("sysmodel", DeviceUtils.getModel());
        return map;
    }
}
