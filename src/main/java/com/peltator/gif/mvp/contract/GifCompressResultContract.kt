/*
 * Pairs a view that receives compression progress, a result file path or a failure with a
 * presenter exposing one GIF-making request.
 */
package com.peltator.gif.mvp.contract

import android.app.Activity
import com.common.component.base.IBaseView
import com.common.component.base.IPresenter
import com.peltator.gif.bean.GifConfig

interface GifCompressResultContract {

    interface View : IBaseView {
        fun onProgress(progress: Int)

        fun onCompressSucceed(filePath: String)

        fun onCompressFail()
    }

    interface Presenter : IPresenter<View> {

        /**
         * Takes the calling Activity, the size and flag options, a GifConfig and a GIF path.
         */
        fun makeGif(
            activity: Activity,
            compressSize: Int, keepSize: Boolean, remake: Boolean,
            gifConfig: GifConfig, gifPath: String)
    }
}
