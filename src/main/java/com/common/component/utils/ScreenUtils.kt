package com.common.component.utils

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.WindowManager

/**
 * Screen sizes: the real (whole display) width, and how far down the screen the app's content reaches.
 */
object ScreenUtils {

    @JvmStatic
    fun dip2px(context: Context?, dpValue: Float): Int = UiUtils.dp2px(context, dpValue)

    /** the display's full width in pixels, bars included */
    @JvmStatic
    fun getRealScreenWidth(context: Context?): Int {
        context ?: return 0
        // A display size of zero falls back to the resources' metrics, so a non-zero width is
        // returned whenever the context is set.
        return realSize(context)?.x?.takeIf { it > 0 } ?: context.resources.displayMetrics.widthPixels
    }

    /** the display's full height in pixels, bars included */
    @JvmStatic
    fun getRealScreenHeight(context: Context?): Int {
        context ?: return 0
        return realSize(context)?.y?.takeIf { it > 0 } ?: context.resources.displayMetrics.heightPixels
    }

    /** the display's full size, bars included; null without a window manager */
    private fun realSize(context: Context): Point? {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager ?: return null
        val point = Point()
        @Suppress("DEPRECATION")
        wm.defaultDisplay.getRealSize(point)
        return point
    }

    /**
     * where the app's content ends on the screen (callers subtract a view's top on the screen from it):
     * the bottom of the activity's visible frame, else the display's height
     */
    @JvmStatic
    fun getScreenContentHeight(context: Context?): Int {
        // Without a context there is no size to measure, so 0 is returned.
        context ?: return 0
        if (context is Activity) {
            val rect = Rect()
            context.window?.decorView?.getWindowVisibleDisplayFrame(rect)
            // A window not yet laid out reports an empty frame; then the display metrics' height
            // is used instead.
            if (rect.height() > 0) return rect.bottom
        }
        val metrics: DisplayMetrics = context.resources.displayMetrics
        return metrics.heightPixels
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        context ?: return 0
        // The status bar height is looked up by name among the platform's resources; if there is
        // no such resource, the result is 0.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
