/*
 * Extracts frames from either a video or a GIF and reports back to the attached view, and opens a
 * gallery picker for choosing the source file. Each extraction shows a loading message first, then
 * hands the path to a lazily created model with a listener. That listener forwards progress and
 * results to the view through the nullable mRootView, so callbacks that arrive after the view has
 * detached are dropped. Any disposable a model returns is registered through addSubscription.
 */
package com.peltator.gif.mvp.presenter

import android.app.Activity
import com.common.component.base.BasePresenter
import com.luck.picture.lib.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.ext.decodeGif
import com.peltator.gif.interfaces.ExtractPreviewImgListener
import com.peltator.gif.mvp.contract.FrameChooseContract
import com.peltator.gif.mvp.model.GifExtractModel
import com.peltator.gif.mvp.model.VideoExtractModel

class FrameChoosePresenter : BasePresenter<FrameChooseContract.View>(), FrameChooseContract.Presenter {

    private val mGifExtractModel by lazy { GifExtractModel() }
    private val mVideoExtractModel by lazy { VideoExtractModel() }

    /**
     * Calls checkViewAttached before the view is used; the result handler dismisses the loading
     * message before reporting frames.
     */
    override fun extractVideoFrame(path: String) {
        checkViewAttached()
        mRootView?.run {
            showLoading(GifApplication.context.getString(R.string.text_extracting))
        }

        val disposable = mVideoExtractModel.extractFrame(false, path, object : ExtractPreviewImgListener {
            override fun onExtractResult(success: Boolean, path: ArrayList<String>, fps: Int) {
                mRootView?.run {
                    dismissLoading()
                    // Turns frames per second into a per-frame delay in milliseconds using integer
                    // division, for example 30 fps gives 1000 / 30 = 33.
                    onExtractVideoFrame(success, path , 1000 / fps)
                }
            }

            override fun onExtractProgress(progress: Int) {
                mRootView?.run {
                    onExtractVideoFrameProgress(progress)
                }
            }
        })
        // A model may return no disposable, so only a non-null one is registered.
        disposable?.let { addSubscription(it) }
    }

    /**
     * 直接返回gif的每一帧图片文件
     */
    override fun extractGifFrame(gifPath: String) {
        checkViewAttached()

        mRootView?.run {
            showLoading(GifApplication.context.getString(R.string.text_gif_converting))
        }

        // The GIF is decoded on the calling thread before any extraction starts.
        val mGifDrawable = gifPath.decodeGif()
        // If decoding fails, the view gets the failure message and the model is never called.
        if (mGifDrawable == null) {
            mRootView?.run {
                onExtractGifFrameFailure(GifApplication.context.getString(R.string.toast_extract_gif_fail))
            }
            return
        }

        // The success callback passes the frame file list and the GIF speed value through to the
        // view unchanged.
        val disposable = mGifExtractModel.extractQuickly(gifPath, mGifDrawable, object : GifExtractModel.OnExtractFrameListener {
            override fun onExtractFrameSuccess(gifFrameList: ArrayList<String>, gifSpeed: Int) {
                mRootView?.run {
                    onExtractGifFrameSuccess(gifFrameList, gifSpeed)
                }
            }

            override fun onExtractFrameProgress(progress: Int) {
                mRootView?.run {
                    onExtractGifFrameProgress(progress)
                }
            }

            override fun onExtractFrameFailure(msg: String) {
                mRootView?.run {
                    onExtractGifFrameFailure(msg)
                }
            }
        })
        disposable?.let { addSubscription(it) }
    }

    /**
     * Opens a single-choice gallery of all media types, with GIFs shown and the camera entry
     * hidden, and selected images compressed. The choice comes back to the activity's result
     * handling under request code 188, which the caller must match.
     */
    fun openAlbum(activity: Activity) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofAll())
                .theme(R.style.picture_default_style)
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(1)
                .previewImage(true)
                .isCamera(false)
                .isZoomAnim(true)
                .isOpenStyleCheckNumMode(true)
                .setOutputCameraPath(GifConstants.DIR_IMAGE_CACHE)
                .compress(true)
                .imageEngine(GlideEngine(160, 160))
                .isGif(true)
                .openClickSound(false)
                .minimumCompressSize(500)
                .forResult(188)
    }
}
