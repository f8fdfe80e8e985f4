/*
 * Builds a small popup for one custom sticker. It inflates a layout, loads the sticker image with
 * GlideUtils, and wires move-to-first and delete actions that the caller passes in as callbacks;
 * each action dismisses the popup. show anchors the popup to a view with a vertical offset of -200
 * dp.
 */
package com.peltator.gif.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.common.component.utils.GlideUtils
import com.common.component.utils.UiUtils
import com.peltator.gif.R

class CustomStickerPopWindow(val context: Context,
                             val stickerPath: String,
                              val position: Int,
                             val moveToFirst: () -> Unit,
                             val delete: () -> Unit) : PopupWindow() {
    init {

        val contentView = LayoutInflater.from(context).inflate(R.layout.pop_handler_custom_sticker, null)
        contentView.findViewById<ImageView>(R.id.iv_sticker).let {
            GlideUtils.loadImage(this.context, stickerPath, it)
        }
        contentView.findViewById<View>(R.id.divider).let {
            divider = it
        }
        contentView.findViewById<TextView>(R.id.tv_move_to_first).let {
            it.setOnClickListener {
                // Move-to-first runs only when position is above 1. For example, position 3 calls
                // moveToFirst, while position 0 or 1 only dismisses.
                if (position > 1) {
                    moveToFirst()
                }
                dismiss()
            }
        }
        contentView.findViewById<TextView>(R.id.tv_delete).let {
            tvDelete = it
            it.setOnClickListener {

                // Delete has no position check and runs before the popup is dismissed.
                delete()
                dismiss()
            }
        }
        this.contentView = contentView
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        // Because the popup is not focusable, key input, Back included, stays with the window
        // beneath it.
        isFocusable = false
    }
    /**
     * Assigned in init above; a lateinit property has no initializer, so declaring it after init
     * does not reset it.
     */
    private lateinit var divider : View
    private lateinit var tvDelete : TextView
    fun show(view: View) {
        // The negative offset of 200 dp moves the popup up from its usual spot below the anchor,
        // and dp2px converts it for the screen density.
        showAsDropDown(view, 0, UiUtils.dp2px(context, -200))
    }
}
