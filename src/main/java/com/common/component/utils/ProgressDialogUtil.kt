/*
 * Keeps at most one ProgressDialog in a shared field and does all its work on the main thread.
 * showProgress updates a dialog that is showing for the same activity; otherwise it closes the old
 * dialog and shows a new one. dismissNow clears the field before closing, so a dismiss that throws
 * leaves no stale reference.
 */
package com.common.component.utils

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * One loading dialog at a time: showProgress shows it (or updates its message), dismiss closes it.
 */
@Suppress("DEPRECATION")
object ProgressDialogUtil {

    private var progressDialog: ProgressDialog? = null

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    @JvmOverloads
    fun showProgress(context: Context?, message: String?, cancelable: Boolean = true) {
        context ?: return
        runOnMain {
            if (context is Activity && (context.isFinishing || context.isDestroyed)) return@runOnMain
            val current = progressDialog
            // The dialog's context may wrap the activity, so it is unwrapped before being compared
            // with the caller's context by identity.
            if (current != null && current.isShowing && current.context.let { unwrap(it) } === context) {
                current.setMessage(message)
                current.setCancelable(cancelable)
                return@runOnMain
            }
            dismissNow()
            progressDialog = ProgressDialog(context).apply {
                setMessage(message)
                setCancelable(cancelable)
                setCanceledOnTouchOutside(false)
                show()
            }
        }
    }

    @JvmStatic
    fun dismiss() {
        runOnMain { dismissNow() }
    }

    private fun dismissNow() {
        val dialog = progressDialog ?: return
        progressDialog = null
        try {
            if (dialog.isShowing) dialog.dismiss()
        } catch (e: Exception) {
            // the window of the dialog is already gone
        }
    }

    private fun unwrap(context: Context): Context {
        var c = context
        // Stops at the first Activity, at a context that is not a wrapper, or at a wrapper with no
        // base context.
        while (c is android.content.ContextWrapper && c !is Activity) {
            c = c.baseContext ?: break
        }
        return c
    }

    private fun runOnMain(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else mainHandler.post(action)
    }
}
