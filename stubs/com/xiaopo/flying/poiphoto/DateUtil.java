// Stand-in for com.xiaopo.flying.poiphoto.DateUtil of the Poiphoto library (not served here).
// Written from its one caller (GifPreviewPresenter.saveDraftToDb): the draft's title date and save time.
package com.xiaopo.flying.poiphoto;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private DateUtil() {
    }

    /** Day of the time, e.g. 2024-05-01. */
    public static String formatDateToYMD(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    /** Day and clock time, e.g. 2024-05-01 13:45. */
    public static String formatDateToYMD1(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
