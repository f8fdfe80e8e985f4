/*
 * Describes a preset look for a text sticker: a text colour plus optional shadow and stroke
 * settings. The companion builds the fixed list of presets. Presets take colours from
 * TextStickerDialog.stickerColors by index. They convert dp sizes to pixels through UiUtils.dp2px
 * with GifApplication.context. Both are read again on every call to templateList, so that palette
 * and context must be available whenever it runs.
 */
package com.peltator.gif.bean

import android.graphics.Color
import com.common.component.utils.UiUtils
import com.peltator.gif.app.GifApplication
import com.peltator.gif.ui.dialog.TextStickerDialog

/**
 * Defaults give white text with a Color.TRANSPARENT shadow and stroke, zero shadowOffset and zero
 * strokeWidth. A preset overrides only the fields it names. For example, the first SHADOW preset
 * sets shadowColor and a 1 dp shadowOffset, and keeps white text and no stroke.
 */
data class TextStickerTemplate(
    val text: String,
    val textColor: Int = Color.WHITE,
    val shadowColor: Int = Color.TRANSPARENT,
    val shadowOffset: Float = 0f,
    val strokeColor: Int = Color.TRANSPARENT,
    val strokeWidth: Int = 0,
) {
    companion object {
        /**
         * Returns 15 presets in a fixed order: one BASIC, two SHADOW with 1 dp and 2 dp offsets,
         * then twelve OUTLINE entries, each with a 1 dp stroke. Four OUTLINE entries colour the
         * text from the palette and stroke it in white. The other eight keep white text and take
         * their stroke colour from the palette.
         */
        fun templateList(): MutableList<TextStickerTemplate> {
            // Each call builds a new mutable list, so a caller may reorder or edit it without
            // changing any other caller's list. The highest palette index read is 21, so
            // stickerColors needs at least 22 entries or this throws an index out of bounds
            // exception.
            return mutableListOf(
                TextStickerTemplate(
                    text = "BASIC"
                ),
                TextStickerTemplate(
                    text = "SHADOW",
                    shadowColor = TextStickerDialog.stickerColors[7].color,
                    shadowOffset = UiUtils.dp2px(GifApplication.context, 1).toFloat()
                ),
                TextStickerTemplate(
                    text = "SHADOW",
                    shadowColor = TextStickerDialog.stickerColors[8].color,
                    shadowOffset = UiUtils.dp2px(GifApplication.context, 2).toFloat()
                ),
                TextStickerTemplate(
                    text = "OUTLINE",
                    strokeColor = TextStickerDialog.stickerColors[9].color,
                    strokeWidth = UiUtils.dp2px(GifApplication.context, 1)
                ),
                TextStickerTemplate(
                    text = "OUTLINE",
                    strokeColor = TextStickerDialog.stickerColors[10].color,
                    strokeWidth = UiUtils.dp2px(GifApplication.context, 1)
                ),
                TextStickerTemplate(
                    text = "OUTLINE",
                    textColor = TextStickerDialog.stickerColors[7].color,
                    strokeColor = Color.WHITE,
                    strokeWidth = UiUtils.dp2px(GifApplication.context, 1)
                ),
                TextStickerTemplate(
                    text = "OUTLINE",
                    strokeColor = TextStickerDialog.stickerColors[19].color,
                    strokeWidth = UiUtils.dp2px(GifApplication.context, 1)
                ),
                TextStickerTemplate(
                    text = "OUTLINE",
                    strokeColor = TextStickerDialog.stickerColors[20].color,
                    strokeWidth = UiUtils.dp2px(GifApplication.context, 1)
                ),
                TextStickerTemplate(
                    text = "OUTLINE",
                    strokeColor = TextStickerDialog.stickerColors[21].color,
                    strokeWidth = UiUtils.dp2px(GifApplication.context, 1)
                ),
                TextStickerTemplate(
                    text = "OUTLINE",
                    textColor = TextStickerDialog.stickerColors[4].color,
                    strokeColor = Color.WHITE,
                    strokeWidth = UiUtils.dp2px(GifApplication.context, 1)
                ),
                TextStickerTemplate(
                    text = "OUTLINE",
                    textColor = TextStickerDialog.stickerColors[5].color,
                    strokeColor = Color.WHITE,
                    strokeWidth = UiUtils.dp2px(GifApplication.context, 1)
                ),
                TextStickerTemplate(
                    text = "OUTLINE",
                    textColor = TextStickerDialog.stickerColors[6].color,
                    strokeColor = Color.WHITE,
                    strokeWidth = UiUtils.dp2px(GifApplication.context, 1)
                ),
                TextStickerTemplate(
                    text = "OUTLINE",
                    strokeColor = TextStickerDialog.stickerColors[5].color,
                    strokeWidth = UiUtils.dp2px(GifApplication.context, 1)
                ),
                TextStickerTemplate(
                    text = "OUTLINE",
                    strokeColor = TextStickerDialog.stickerColors[6].color,
                    strokeWidth = UiUtils.dp2px(GifApplication.context, 1)
                ),
                TextStickerTemplate(
                    text = "OUTLINE",
                    strokeColor = TextStickerDialog.stickerColors[7].color,
                    strokeWidth = UiUtils.dp2px(GifApplication.context, 1)
                )
            )
        }
    }
}
