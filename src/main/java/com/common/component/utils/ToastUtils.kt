/*
 * Shows toasts through one shared slot. Each call, from any thread, runs on the main thread,
 * cancels the toast still held and stores the new one, so only the latest message stays on screen.
 * All overloads funnel into show, which drops null contexts and empty messages.
 */
package com.common.component.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Toasts from any thread; a new toast replaces the one still showing.
 */
object ToastUtils {

    private var toast: Toast? = null

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun showShort(context: Context?, message: CharSequence?) {
        show(context, message, Toast.LENGTH_SHORT)
    }

    @JvmStatic
    fun showShort(context: Context?, @StringRes resId: Int) {
        context ?: return
        show(context, context.getString(resId), Toast.LENGTH_SHORT)
    }

    @JvmStatic
    fun showLong(context: Context?, message: CharSequence?) {
        show(context, message, Toast.LENGTH_LONG)
    }

    /**
     * @param duration Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1)
     */
    @JvmStatic
    fun show(context: Context?, message: CharSequence?, duration: Int) {
        if (context == null || message.isNullOrEmpty()) return
        // The stored toast is built on the application context, so the static field does not keep
        // an activity.
        val appContext = context.applicationContext ?: context
        val action = Runnable {
            toast?.cancel()
            toast = Toast.makeText(appContext, message, duration).also { it.show() }
        }
        // On the main thread the toast is swapped at once; other threads post the swap, so the
        // cancel and replace always run on one thread.
        if (Looper.myLooper() == Looper.getMainLooper()) action.run() else mainHandler.post(action)
    }
}
