// Stands in for com.luck.picture.lib.tools.UIUtil (the app's PictureSelector fork; not served):
// screen size and dp conversion.
package com.luck.picture.lib.tools;

import android.content.Context;

public class UIUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, double dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dpValue) {
        return dip2px(context, (double) dpValue);
    }

    public static int dip2px(Context context, int dpValue) {
        return dip2px(context, (double) dpValue);
    }
}
