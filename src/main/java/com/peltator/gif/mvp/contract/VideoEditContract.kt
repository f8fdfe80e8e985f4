/*
 * Pairs a video editing view with its presenter. The presenter extracts frames and crops between a
 * start and an end time. It reports progress, the extracted frame paths with a per-frame duration,
 * and crop success or failure back to the view.
 */
package com.peltator.gif.mvp.contract

import com.common.component.base.IBaseView
import com.common.component.base.IPresenter

interface VideoEditContract{

    interface View : IBaseView {

        fun onExtractFrame(success: Boolean, imagePaths: ArrayList<String>?, frameDuration: Int)

        fun onExtractProgress(progress: Int)

        fun onCropSuccess(fromPath: String, frameDuration: Long)

        fun onCropFailure(errString: String)
    }


    interface Presenter : IPresenter<View> {

        fun extractFrame(videoPath: String, isKeepOriginalFps: Boolean)

        fun cropVideo(videoPath: String?, start: Long, end: Long)

    }

}
