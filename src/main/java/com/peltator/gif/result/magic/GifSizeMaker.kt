/*
 * Produces a GIF that fits a size limit, reusing earlier output where it can. makeGif first looks
 * in the params' path map, then returns the untouched source if it is already small enough, and
 * only otherwise runs GifSizeMakerModel asynchronously. Each successful path is stored in the map,
 * reported to mRootView through onMakeGif and passed to copyToAlbum.
 */
package com.peltator.gif.result.magic

import com.common.component.utils.FileUtils
import com.peltator.gif.R
import com.peltator.gif.ext.copyToAlbum
import com.peltator.gif.mvp.model.GifSizeMakerModel
import com.peltator.gif.mvp.model.OnMakeListener
import com.peltator.gif.ui.activity.GifResultActivity
import java.io.File

class GifSizeMaker(override var mRootView: GifResultActivity?) : AbsGifMaker(mRootView) {

    private var mGifSizeMakerModel: GifSizeMakerModel? = null

    override fun makeGif(params: GifMakeParams) {
        val mSrcPath: String = params.gifPath()
        if (FileUtils.isEmpty(mSrcPath)) {
            return
        }
        val gifConfig = mRootView?.gifConfig ?: return
        val activity = mRootView?.getCurActivity()
        val quality = params.quality().quality()
        val loop = params.loop().loopKey()
        // limitSize is in megabytes, so 1.5 gives pixel 1536; the map key is the product of this,
        // the quality value and the loop key.
        val pixel = (params.limitSize() * 1024).toInt()
        val size = quality * loop * pixel
        val pathMap = params.gifPathMap()
        val gifPath = pathMap[size]
        if (gifPath != null) {
            mRootView?.onMakeGif(true, gifPath, false, true)
            copyToAlbum(gifPath)
            return
        }
        val size1 = File(mSrcPath).length()
        // The limit in bytes: with limitSize 2 this is 2097152, and a source of that length or
        // shorter is returned as is, with no re-encoding.
        val size2 = params.limitSize() * 1024 * 1024
        if (size2 >= size1) {
            mRootView?.onMakeGif(
                true,
                mSrcPath,
                false,
                true
            )
            pathMap[size] = mSrcPath
            copyToAlbum(mSrcPath)
            return
        }
        // The model is built once, from the first params, and then reused; later calls only
        // refresh its gifMakeParams.
        if (mGifSizeMakerModel == null) {
            mGifSizeMakerModel = GifSizeMakerModel(gifConfig, params)
        }
        mGifSizeMakerModel?.gifMakeParams = params
        mRootView?.showLoading("\u5f00\u59cb\u5236\u4f5c")
        val disposable = mGifSizeMakerModel?.make(object : OnMakeListener {
            override fun onMakeSucceed(path: String) {
                pathMap[size] = path
                mRootView?.dismissLoading()
                mRootView?.onMakeGif(
                    true,
                    path,
                    false,
                    true
                )
                copyToAlbum(path)
            }

            override fun onMakeFail() {
                mRootView?.dismissLoading()
                mRootView?.onMakeGif(
                    false,
                    null,
                    false,
                    true
                )
            }

            override fun onProgress(progrees: Float) {
                if (activity == null || mRootView == null) {
                    return
                }
                // progrees is a fraction and is scaled before formatting, so 0.42 is passed as 42.
                val string = activity.resources.getString(R.string.toast_gif_create_progress)
                val string1 = String.format(string, progrees * 100)
                mRootView?.showLoading(string1)
            }
        })
        if (disposable != null) {
            addSubscription(disposable)
        }
    }


}
