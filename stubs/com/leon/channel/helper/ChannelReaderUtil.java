// Stand-in for com.leon.channel.helper.ChannelReaderUtil (VasDolly, not served): the real one reads the
// install channel written into the APK's signing block; this one reads it from the manifest's
// meta-data "CHANNEL" (or "UMENG_CHANNEL"), and gives null when the app has none.
package com.leon.channel.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class ChannelReaderUtil {
    private ChannelReaderUtil() {
    }

    /** the install channel of the app, or null */
    public static String getChannel(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta == null) {
                return null;
            }
            for (String key : new String[]{"CHANNEL", "UMENG_CHANNEL"}) {
                Object value = meta.get(key);
                if (value != null && value.toString().length() > 0) {
                    return value.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return null;
    }
}
