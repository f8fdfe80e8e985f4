/*
 * Converts dp and sp to pixels and back using the display density of the given context, or the
 * system resources when the context is null. It also opens or closes the soft keyboard through
 * InputMethodManager. Results round to nearest by adding 0.5 before truncating.
 */
package com.common.component.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Sizes (dp/sp/px, screen) and the soft keyboard.
 */
object UiUtils {

    @JvmStatic
    fun dp2px(context: Context?, dp: Int): Int = dp2px(context, dp.toFloat())

    @JvmStatic
    fun dp2px(context: Context?, dp: Float): Int {
        val density = density(context)
        // Adding 0.5 before toInt rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5, which
        // truncates to 28 px. Negative inputs truncate toward zero, so they do not round the same
        // way.
        return (dp * density + 0.5f).toInt()
    }

    @JvmStatic
    fun px2dp(context: Context?, px: Int): Int {
        val density = density(context)
        return (px / density + 0.5f).toInt()
    }

    @JvmStatic
    fun sp2px(context: Context?, sp: Int): Int {
        // scaledDensity includes the user's font scale. With no context the fallback is the plain
        // system density, which leaves that scale out.
        val scaledDensity = context?.resources?.displayMetrics?.scaledDensity ?: density(context)
        return (sp * scaledDensity + 0.5f).toInt()
    }

    @JvmStatic
    fun getScreenWidth(context: Context?): Int {
        // Returns 0 when the context is null, as getScreenHeight does.
        return context?.resources?.displayMetrics?.widthPixels ?: 0
    }

    @JvmStatic
    fun getScreenHeight(context: Context?): Int {
        return context?.resources?.displayMetrics?.heightPixels ?: 0
    }

    /** shows the soft keyboard for the view (focusing it first) */
    @JvmStatic
    fun openKeyBord(view: View?, context: Context?) {
        view ?: return
        val imm = (context ?: view.context).getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // The view takes focus before the request; SHOW_IMPLICIT asks for the keyboard without
        // forcing it.
        view.requestFocus()
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** hides the soft keyboard the view holds */
    @JvmStatic
    fun closeKeyBord(view: View?, context: Context?) {
        view ?: return
        val imm = (context ?: view.context).getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // Hiding goes by the view's window token, and flag 0 sets no condition on how the keyboard
        // was shown.
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * The context's density wins; the system density is used only when the context or its metrics
     * are null.
     */
    private fun density(context: Context?): Float =
        context?.resources?.displayMetrics?.density
            ?: android.content.res.Resources.getSystem().displayMetrics.density
}
