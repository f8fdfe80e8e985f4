package com.peltator.gif.ui.activity

import android.graphics.Matrix
import android.graphics.Typeface
import com.common.component.utils.FileUtils
import com.peltator.gif.bean.CanvasType
import com.peltator.gif.bean.ModifyType
import com.peltator.gif.db.bean.GifRecover
import com.peltator.gif.db.bean.StickerRecover
import com.xiaopo.flying.sticker.GifSticker
import com.xiaopo.flying.sticker.MasonicSticker
import com.xiaopo.flying.sticker.Sticker
import com.xiaopo.flying.sticker.TextSticker
import kotlinx.android.synthetic.main.activity_gif_preview.*
import java.io.File

/**
 * 草稿恢复: reopens a draft of the editor (db.bean.GifRecover, extra "transport_draft") in GifPreviewActivity.
 * A picture draft hands its frames to the editor; a video draft ("extra_video_path") extracts its frames
 * again. Once the frames are in, the draft's canvas, crop, background, filter, adjust, play mode, speed and
 * stickers are put back through the editor's own listeners.
 */
class GifRecoverActivity : GifPreviewActivity() {

    private val mDraft: GifRecover? by lazy { intent.getSerializableExtra("transport_draft") as? GifRecover }

    override fun initData() {
        mDraft?.let {
            if (!it.isVideo) {
                intent.putStringArrayListExtra("extra_imgs_path", it.gifPaths)
            }
            intent.putExtra("extra_gif_speed", it.mGifSpeed)
        }
        super.initData()
        if (mDraft?.isVideo == false) {
            fl_container.post { recoverDraft() }
        }
    }

    override fun onExtractFrame(success: Boolean, imgsPath: ArrayList<String>?, frameDuration: Int) {
        super.onExtractFrame(success, imgsPath, frameDuration)
        if (success && mDraft?.isVideo == true) {
            fl_container.post { recoverDraft() }
        }
    }

    private fun recoverDraft() {
        val draft = mDraft ?: return
        CanvasType.values().firstOrNull { it.canvasInt() == draft.canvasType }?.let { onSwitchCanvas(it) }
        draft.cutParams?.let { onCutBitmap(it.convertCutParams()) }
        onSwitchBgColor(draft.canvasBgColor)
        onSwitchBorder(draft.canvasBorder)
        onSwitchFilter(draft.mSelectedFilterIndex)
        draft.modifyList.filterNotNull().forEach { recover ->
            ModifyType.modifyList().firstOrNull { it.modifyId == recover.modifyId }
                ?.let { onSwitchModify(it.copy(progress = recover.progress)) }
        }
        onSwitchSpeed(draft.mGifSpeed)
        // the draft's frames are already in the order played (saveDraftToDb keeps the play list): not turned again
        draft.stickers?.forEach { recoverSticker(draft, it) }
        sticker_view.showIcons(false)
        track_container.updateSticker()
    }

    /** adds one saved sticker the way the editor adds it, then puts back its place and frame range */
    private fun recoverSticker(draft: GifRecover, recover: StickerRecover) {
        val sticker: Sticker? = when (recover.stickerType) {
            0 -> TextSticker(this).apply {
                setText(recover.stickerText)
                    .setShadowLayer(recover.shadowAlpha, recover.shadowOffset, recover.shadowColor)
                    .setTextAlpha(recover.textAlpha)
                    .setTextColor(recover.textColor)
                    .setStrokeWidth(recover.strokeWidth)
                    .setStrokeAlpha(recover.strokeAlpha)
                    .setStrokeColor(recover.strokeColor)
                    .setBackgroundColor(recover.backgroundColor)
                    .setBackgroundAlpha(recover.backgroundAlpha)
                if (recover.textTypeface.isNotEmpty() && File(recover.textTypeface).exists()) {
                    setTypeface(Typeface.createFromFile(recover.textTypeface))
                    setTypefacePath(recover.textTypeface)
                }
                resizeText()
                onUpdateTextSticker(this, true)
            }
            1 -> {
                onAddDrawableSticker(recover.stickerPath)
                sticker_view.stickers.lastOrNull()
            }
            2 -> {
                onAddGraffitiSticker(recover.stickerPath)
                sticker_view.stickers.lastOrNull()
            }
            3 -> recover.masonicType?.let {
                onUpdateMasonic(recover.masonicKey, it)
                sticker_view.stickers.lastOrNull()
            }
            4 -> {
                val frames = File(recover.stickerPath).listFiles()?.let { FileUtils.orderByName(it) }.orEmpty().map { it.absolutePath }
                if (frames.isEmpty()) null else GifSticker(this, frames, draft.mGifSpeed).takeIf { it.imageList.isNotEmpty() }?.apply {
                    setStickerType(4)
                    setStickerPath(recover.stickerPath)
                    sticker_view.addSticker(this)
                    bindStickerView(sticker_view).startPlay()
                }
            }
            else -> null
        }
        sticker ?: return
        recover.floatArray?.takeIf { it.size == 9 }?.let { values ->
            sticker.setMatrix(Matrix().apply { setValues(values.toFloatArray()) })
        }
        // the draft keeps a sticker's range as frame indexes of its frames (endFrame may be the frame count)
        val lastFrame = draft.gifPaths.size - 1
        if (lastFrame >= 0) {
            sticker.setDuration(recover.startFrame.coerceIn(0, lastFrame), recover.endFrame.coerceIn(0, lastFrame))
        }
        if (sticker is MasonicSticker) {
            // the mosaic/blur area follows the sticker's restored place, as when it was added
            sticker_view.onStickerOperationListener?.onStickerAdded(sticker)
        }
    }
}
