/*
 * MVP contract for choosing frames, in which the presenter extracts frames from a GIF path or a
 * video path and the view receives separate progress and result callbacks for each kind of source.
 */
package com.peltator.gif.mvp.contract

import com.common.component.base.IBaseView
import com.common.component.base.IPresenter
import java.util.ArrayList

interface FrameChooseContract {

    interface View : IBaseView {

        fun onExtractGifFrameSuccess(gifFrameList: ArrayList<String>, gifSpeed: Int)

        fun onExtractGifFrameFailure(msg: String)

        fun onExtractGifFrameProgress(progress: Int)

        fun onExtractVideoFrameProgress(progress: Int)

        /**
         * Unlike the GIF callbacks, video results arrive through one method that has a success
         * flag, nullable paths and a frame duration.
         */
        fun onExtractVideoFrame(success: Boolean, paths: ArrayList<String>?, frameDuration: Int)
    }

    interface Presenter : IPresenter<View> {

        fun extractGifFrame(gifPath: String)

        fun extractVideoFrame(path: String)
    }
}
