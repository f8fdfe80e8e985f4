/*
 * Lets the user choose between a text sticker and an image sticker. For text, it dismisses itself
 * and opens TextStickerDialog with itself as the update listener, then forwards updates to
 * mListener. For an image, it opens the gallery for exactly one image and handles the pick in
 * onActivityResult. That picked path goes to CutDialog, and the cropped bitmap is saved as a PNG.
 * The saved path is then passed to mListener.onAddDrawableSticker. The follow-up dialogs are shown
 * on the parent fragment's manager, so this class is meant to be hosted inside a fragment.
 */
package com.peltator.gif.ui.dialog

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.common.component.utils.BitmapUtils
import com.luck.picture.lib.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.peltator.gif.R
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.interfaces.UpdateStaticStickerListener
import com.peltator.gif.widget.cut.CropView
import com.xiaopo.flying.sticker.TextSticker

class BrandTypeDialog : BaseDialog(), UpdateStaticStickerListener {
    companion object {
        fun newInstance(): BrandTypeDialog {
            return BrandTypeDialog()
        }
    }

    private var mListener: UpdateStaticStickerListener? = null

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_brand_type
    }

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        holder.setOnClickListener(R.id.tv_type_text,
            View.OnClickListener { view ->
                dismissAllowingStateLoss()
                val textStickerDialog = TextStickerDialog.newInstance(
                    null,
                    TextStickerDialog.ShowType.KEY_BOARD,
                    true
                )
                    .setUpdateStickerListener(this)
                    .setShowBottom(true)
                    .setOutCancel(false)
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                // parentFragment is null when there is no hosting fragment, and then null is
                // passed here. Even though this dialog has been dismissed, it still receives
                // onUpdateTextSticker through the listener set above.
                textStickerDialog.showAllowingStateLoss(parentFragment?.fragmentManager)
            })

        holder.setOnClickListener(R.id.tv_type_img, View.OnClickListener { view -> openAlbum() })

        holder.setOnClickListener(R.id.tv_cancel,
            View.OnClickListener { dismissAllowingStateLoss() })
    }

    private fun openAlbum() {
        // The picker returns its result to this fragment's onActivityResult under
        // PictureConfig.CHOOSE_REQUEST. It allows only single still images with no camera option
        // and applies compression.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .theme(R.style.picture_default_style)
            .maxSelectNum(1)
            .minSelectNum(1)
            .imageSpanCount(4)
            .selectionMode(2)
            .previewImage(true)
            .isCamera(false)
            .isZoomAnim(true)
            .isOpenStyleCheckNumMode(true)
            .setOutputCameraPath(GifConstants.DIR_IMAGE_CACHE)
            .compress(true)
            .imageEngine(GlideEngine(160, 160))
            .isGif(false)
            .openClickSound(false)
            .minimumCompressSize(500)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // Only the first selected image is used. A result with no image path opens no crop
            // dialog.
            val images = PictureSelector.obtainMultipleResult(data)
            if (images != null) {
                // Crop the picked image before it becomes a sticker
                images.getOrNull(0)
                    ?.path?.let { brandImgPath ->
                        val cutDialog = CutDialog.newInstance(
                            null,
                            Long.MAX_VALUE,
                            null,
                            ArrayList(listOf(brandImgPath))
                        )
                            .setOnCropListener(object : CropView.OnCropListener {
                                // The file name is the current time in milliseconds, so each crop
                                // gets a new PNG under DIR_CROP_BRAND.
                                override fun onCropFinished(cropBitmap: Bitmap) {
                                    val drawableStickerPath = BitmapUtils.saveBitmap(
                                        cropBitmap, GifConstants.DIR_CROP_BRAND,
                                        System.currentTimeMillis().toString() + ".png",
                                        Bitmap.CompressFormat.PNG
                                    )
                                    // When saveBitmap gives null, nothing is reported.
                                    if (drawableStickerPath != null) {
                                        mListener?.onAddDrawableSticker(drawableStickerPath)
                                    }
                                }
                            })
                            .setShowBottom(true)
                            .setOutCancel(false)
                            .setSize(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        cutDialog.showAllowingStateLoss(parentFragment?.fragmentManager)
                    }
            }
            // This runs for any result with this request code, whether or not an image was picked,
            // because resultCode is not checked.
            dismissAllowingStateLoss()
        }
    }

    override fun onKeyBack() {
        dismissAllowingStateLoss()
    }

    fun setUpdateStickerListener(listener: UpdateStaticStickerListener?): BaseDialog {
        mListener = listener
        return this
    }

    /**
     * This receives updates from the TextStickerDialog opened above and forwards them to this
     * dialog's own listener.
     */
    override fun onUpdateTextSticker(textSticker: TextSticker, isNewSticker: Boolean) {
        mListener?.onUpdateTextSticker(textSticker, isNewSticker)
    }

    /**
     * Image stickers are reported directly from onActivityResult, so this callback has nothing to
     * do here.
     */
    override fun onAddDrawableSticker(drawableStickerPath: String) {}
}
