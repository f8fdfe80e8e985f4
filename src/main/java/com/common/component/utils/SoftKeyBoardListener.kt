package com.common.component.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Tells when the soft keyboard shows or hides, from the change of the activity's visible height.
 */
class SoftKeyBoardListener(activity: Activity) {

    private val rootView: View = activity.window.decorView

    /** the visible height of the root view last seen */
    private var rootViewVisibleHeight = 0

    private var onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener? = null

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        val visibleHeight = r.height()
        if (rootViewVisibleHeight == 0) {
            rootViewVisibleHeight = visibleHeight
            return@OnGlobalLayoutListener
        }
        if (rootViewVisibleHeight == visibleHeight) {
            return@OnGlobalLayoutListener
        }
        // the visible height shrank by more than 200px: the keyboard shows
        if (rootViewVisibleHeight - visibleHeight > 200) {
            onSoftKeyBoardChangeListener?.keyBoardShow(rootViewVisibleHeight - visibleHeight)
            rootViewVisibleHeight = visibleHeight
            return@OnGlobalLayoutListener
        }
        // the visible height grew by more than 200px: the keyboard hides
        if (visibleHeight - rootViewVisibleHeight > 200) {
            onSoftKeyBoardChangeListener?.keyBoardHide(visibleHeight - rootViewVisibleHeight)
            rootViewVisibleHeight = visibleHeight
        }
    }

    init {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun setListener(listener: OnSoftKeyBoardChangeListener?) {
        onSoftKeyBoardChangeListener = listener
    }

    fun removeListener() {
        onSoftKeyBoardChangeListener = null
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    interface OnSoftKeyBoardChangeListener {
        fun keyBoardShow(height: Int)

        fun keyBoardHide(height: Int)
    }
}
