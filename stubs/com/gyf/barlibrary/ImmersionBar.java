// Stand-in for com.gyf.barlibrary.ImmersionBar (ImmersionBar 2.x, not served): sets the activity
// window's status-bar colour and font (dark/light) on init(); a transparent colour lays the content
// under the status bar. Only the members the app calls.
package com.gyf.barlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar {
    private Activity activity;
    private Window window;
    private int statusBarColor = Color.BLACK;
    private boolean darkFont = false;
    private float statusAlpha = 0f;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
        this.window = activity.getWindow();
    }

    public static ImmersionBar with(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity is null");
        }
        return new ImmersionBar(activity);
    }

    /** the status bar's colour, "#RRGGBB" or "#AARRGGBB" */
    public ImmersionBar statusBarColor(String color) {
        this.statusBarColor = Color.parseColor(color);
        return this;
    }

    public ImmersionBar statusBarColorInt(int color) {
        this.statusBarColor = color;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
        return statusBarDarkFont(isDarkFont, 0f);
    }

    /**
     * Dark status-bar icons; where the system can't darken them (below Android 6), the bar colour is
     * darkened by [statusAlpha] instead, so light icons stay readable.
     */
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float statusAlpha) {
        this.darkFont = isDarkFont;
        this.statusAlpha = statusAlpha;
        return this;
    }

    public void init() {
        if (window == null) {
            return;
        }
        int color = statusBarColor;
        if (darkFont && Build.VERSION.SDK_INT < Build.VERSION_CODES.M && statusAlpha > 0f) {
            color = blendBlack(color, statusAlpha);
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (Color.alpha(statusBarColor) < 255) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkFont) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decor.setSystemUiVisibility(flags);
    }

    public void destroy() {
        activity = null;
        window = null;
    }

    /** the height of the status bar in pixels */
    public static int getStatusBarHeight(Activity activity) {
        return getStatusBarHeight((Context) activity);
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    private static int blendBlack(int color, float alpha) {
        float keep = 1f - alpha;
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) * keep), (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep));
    }
}
