/*
 * Makes a GIF from the file at gifPath, limited in file size and to the Pixel_960 dimensions. An
 * empty path stops the call, and a cached output for the same quality and loop is returned at
 * once. Otherwise the header is decoded to read width and height. A file of at most 5 MB that fits
 * the pixel limit is used as it is. Larger files go through GifSizeAndPixelMakerModel
 * asynchronously, and its callbacks cache the path, hide the loading view and report the result.
 */
package com.peltator.gif.result.magic

import com.common.component.utils.FileUtils
import com.peltator.gif.R
import com.peltator.gif.bean.LimitPixel
import com.peltator.gif.ext.copyToAlbum
import com.peltator.gif.mvp.model.GifSizeAndPixelMakerModel
import com.peltator.gif.mvp.model.OnMakeListener
import com.peltator.gif.ui.activity.GifResultActivity
import java.io.File
import pl.droidsonroids.gif.GifDecoder
import pl.droidsonroids.gif.InputSource

/**
 * 像素和大小合成器
 */
class GifSizeAndPixelMaker(override var mRootView: GifResultActivity?) : AbsGifMaker(mRootView) {
    private var mGifSizeAndPixelMakerModel: GifSizeAndPixelMakerModel? = null
    override fun makeGif(params: GifMakeParams) {
        val waterMark = params.gifPath()
        // Returns without calling onMakeGif, so the view gets no result for an empty path.
        if (FileUtils.isEmpty(waterMark)) {
            return
        }
        val config = mRootView?.gifConfig ?: return
        val activity = mRootView?.getCurActivity()
        // A fixed 5120 and the Pixel_960 limit take the place of width and height, so only quality
        // and loop change this key.
        var key = params.quality().quality() * params.loop().loopKey() * 5120 * LimitPixel.Pixel_960.limitSize()
        val path = params.gifPathMap().get(key)
        if (path != null) {
            mRootView?.onMakeGif(true, path, false, true)
            path.copyToAlbum()
            return
        }
        var dst: GifDecoder? = null
        var width: Int = 0
        var height: Int = 0
        // Any decoding error is swallowed and leaves dst null or the sizes at 0, which the check
        // below turns into a failure report.
        try {
            dst = GifDecoder(InputSource.FileSource(File(params.gifPath())))
            width = dst.width
            height = dst.height
        } catch (e: Exception) {
        }
        if (dst == null || width <= 0 || height <= 0) {
            mRootView?.onMakeGif(false, null, false, false)
            return
        }
        val file = File(waterMark)
        val classLimitSize = LimitPixel.Pixel_960.limitSize()
        val reallimitPixel = LimitPixel.Pixel_960.limitSize()
        // 不超过5M且宽高都在限制内时直接使用原图
        if (file.length() <= 5 * 1024 * 1024 && width <= classLimitSize && height <= reallimitPixel) {
            // 5 * 1024 * 1024 is 5242880 bytes, so a 4 MB file whose sides both fit the limit is
            // cached and returned without re-encoding.
            mRootView?.onMakeGif(true, waterMark, false, true)
            params.gifPathMap().put(key, waterMark)
            waterMark.copyToAlbum()
            return
        }
        // The model is created once per maker and reused.
        if (mGifSizeAndPixelMakerModel == null) {
            mGifSizeAndPixelMakerModel = GifSizeAndPixelMakerModel(config, params)
        }
        // The params are set again on each call, because the model keeps the ones from its first
        // construction.
        mGifSizeAndPixelMakerModel?.gifMakeParams = params
        // This fixed text shows until the first progress callback replaces it.
        mRootView?.showLoading("开始制作")
        val makeSubscription = mGifSizeAndPixelMakerModel?.make(object : OnMakeListener {
            override fun onMakeSucceed(path: String) {
                params.gifPathMap().put(key, path)
                mRootView?.dismissLoading()
                mRootView?.onMakeGif(true, path, false, true)
                path.copyToAlbum()
            }

            override fun onMakeFail() {
                mRootView?.dismissLoading()
                mRootView?.onMakeGif(false, null, false, true)
            }

            // As in the pixel maker, the fraction is multiplied by 100, so 0.5 is shown as 50.
            override fun onProgress(progrees: Float) {
                if (activity != null) {
                    mRootView?.showLoading(String.format(activity.resources.getString(R.string.toast_gif_create_progress), progrees * 100))
                }
            }
        })
        if (makeSubscription != null) {
            addSubscription(makeSubscription)
        }
    }

}
