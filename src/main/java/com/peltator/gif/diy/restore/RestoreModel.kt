/*
 * Rebuilds a sticker layout from saved state. It decodes the body image from bodyUrl and sets the
 * Outline cached under bodyNetUrl. It then recreates each saved sticker with its saved matrix, in
 * list order. A stickerPath of "text" becomes a black TextSticker, and any other path is decoded
 * as an image file and wrapped in a DrawableSticker.
 */
package com.peltator.gif.diy.restore

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import com.orhanobut.logger.Logger
import com.peltator.gif.diy.cache.BodyBeanCache
import com.peltator.gif.diy.view.StickerLayoutView
import com.xiaopo.flying.sticker.DrawableSticker
import com.xiaopo.flying.sticker.TextSticker

/**
 * 用来恢复当前界面的 sticker layout
 */
data class RestoreModel(
    val bodyNetUrl: String = "", //body网络的图片 用来做 替换背景 图片
    val bodyUrl: String = "", // body本地路径
    val faceUrl: String = "",
    val cutImage: String = "",
    val stickers:ArrayList<SaveSticker>,
    val position:Int = 0
) {

    fun restore(stickerLayout: StickerLayoutView){
        // 1. restore body

        val bitmap = BitmapFactory.decodeFile(bodyUrl)
        stickerLayout.bodyBitmap = bitmap
        stickerLayout.iv_body.setImageBitmap(bitmap)
        Logger.d(bodyNetUrl)
        // BodyBeanCache must already hold an outline under bodyNetUrl before restore runs, or the
        // !! throws.
        val outline = BodyBeanCache.getCache(bodyNetUrl)!!
        stickerLayout.currentBody = outline
        stickerLayout.bodyNetUrl = bodyNetUrl
        // 2. restore stickers ...
        for (sticker in stickers) {
            if (sticker.stickerPath == "text") {
                val textSticker = TextSticker(stickerLayout.sticker_layout.context)
                // With several text stickers, the last one restored becomes the layout's default
                // text.
                stickerLayout.defautlTextStr = sticker.textStr
                textSticker.setText(sticker.textStr)
                    .setTextColor(Color.BLACK).resizeText()
                textSticker.isRecover = true
                textSticker.matrix = sticker.stickerMatrix
                stickerLayout.sticker_layout
                    .addDiySticker(textSticker,null)
            } else {
                val bitmap = BitmapFactory.decodeFile(sticker.stickerPath)
                val drawableSticker =
                    DrawableSticker(
                        BitmapDrawable(
                            stickerLayout.sticker_layout.context.resources,
                            bitmap
                        )
                    )
                drawableSticker.matrix = sticker.stickerMatrix
                drawableSticker.isRecover = true
                stickerLayout.sticker_layout.addDiySticker(drawableSticker,null)
                // Only image stickers can become the face view, and if several are flagged, the
                // last one wins.
                if (sticker.isFace) {
                    stickerLayout.faceView = drawableSticker
                }
            }
        }

    }

}
