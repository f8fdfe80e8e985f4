/*
 * MVP contract for the result screen, in which the presenter makes or remakes the GIF at a given
 * quality and loop, with or without a watermark or a size limit, and encodes it as WebP or APNG.
 * The view exposes the config, receives each outcome with a nullable path and shares files.
 */
package com.peltator.gif.mvp.contract

import com.common.component.base.IBaseView
import com.common.component.base.IPresenter
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.bean.GifLoop
import com.peltator.gif.bean.GifQuality

interface GifResultContract {

    interface View : IBaseView {

        /**
         * The config may be null, so code that reads it must handle its absence.
         */
        val gifConfig: GifConfig?

        fun onMakeGif(success: Boolean, path: String?, remake: Boolean, compress: Boolean)

        fun onEncodeWebP(success: Boolean, path: String?)

        fun onEncodeApng(success: Boolean, path: String?)

        /**
         * The platform is an Int, and the path is nullable.
         */
        fun share(platform: Int, path: String?, type: String)

    }

    interface Presenter : IPresenter<View> {

        fun makeGifWithoutWatermark(quality: GifQuality)

        fun makeGif(quality: GifQuality, loop: GifLoop, remake: Boolean)

        /**
         * This overload adds a Float size limit and a nullable source GIF path to the basic
         * makeGif.
         */
        fun makeGif(limitSize: Float, gifPath: String?, quality: GifQuality,
                    loop: GifLoop, remake: Boolean)

        fun encodeWebP(path: String)

        fun encodeApng(path: String)


    }
}
