/*
 * Hands a GIF compression request to a lazily created GifCompressModel and passes its callbacks on
 * to the attached view, with progress turned into whole percentages.
 */
package com.peltator.gif.mvp.presenter

import android.app.Activity
import com.common.component.base.BasePresenter
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.interfaces.OnMakeGifListener
import com.peltator.gif.mvp.contract.GifCompressResultContract
import com.peltator.gif.mvp.model.GifCompressModel

class GifCompressResultPresenter : BasePresenter<GifCompressResultContract.View>(), GifCompressResultContract.Presenter {

    /**
     * Built on the first makeGif call, then reused by later calls.
     */
    private val mModel by lazy { GifCompressModel() }

    override fun makeGif(activity: Activity, compressSize: Int, keepSize: Boolean, remake: Boolean,
                         gifConfig: GifConfig, gifPath: String) {
        // The integer compressSize is widened to Float for the model, and remake and keepSize are
        // passed by name.
        mModel.makeGif(activity, compressSize.toFloat(), gifPath, gifConfig,
                object : OnMakeGifListener {
                    override fun onMakeGifSucceed(path: String) {
                        // The safe call skips each callback while no view is attached.
                        mRootView?.onCompressSucceed(path)
                    }

                    override fun onProgress(progrees: Float) {
                        // For example, 0.456 becomes 45.6 here, and toInt truncates that to 45.
                        val p = progrees * 100
                        mRootView?.onProgress(p.toInt())

                    }

                    override fun onMakeGifFail() {
                        mRootView?.onCompressFail()
                    }

                }, remake = remake, keepSize = keepSize)
    }
}
