/*
 * MVP contract for GIF preview, in which the presenter extracts frames from a path and can cancel
 * that work, clears files, resizes a list of images and makes the GIF. The view supplies the
 * GifConfig and receives progress, frame results and the resized paths.
 */
package com.peltator.gif.mvp.contract

import android.graphics.Bitmap
import com.common.component.base.IBaseView
import com.common.component.base.IPresenter
import com.peltator.gif.bean.GifConfig
import java.util.ArrayList

interface GifPreviewContract {

    interface View : IBaseView {

        fun onExtractProgress(progress: Int)

        /**
         * The paths may be null, and the success flag is reported with them.
         */
        fun onExtractFrame(success: Boolean, paths: ArrayList<String>?, frameDuration: Int)

        fun onFixImgs2TenSize(paths: List<String>)

        fun getGifConfig(): GifConfig
    }

    interface Presenter : IPresenter<View> {

        fun extractFrame(path: String)

        fun clearFiles()

        fun cancelExtractFrame()

        fun fixImgs2TenSize(listImg: ArrayList<String>)

        /**
         * canvasBgBmp is nullable, so a background bitmap is optional.
         */
        fun makeGif(canvasBgBmp: Bitmap?)
    }
}
