/*
 * MVP contract for puzzles, in which the presenter extracts frames for a TransferModelBean list
 * plus picture paths, then makes a GIF from a LinkedList of bitmaps with a period. The view
 * receives each outcome.
 */
package com.peltator.gif.mvp.contract

import android.graphics.Bitmap
import com.common.component.base.IBaseView
import com.common.component.base.IPresenter
import com.peltator.gif.bean.TransferModelBean
import java.util.ArrayList
import java.util.LinkedList

interface PuzzleContract {

    interface View : IBaseView {

        /**
         * On success the view receives a TransferModelBean list, the same type that
         * extractFrameFromGif takes.
         */
        fun onExtractFrameSuccess(transferModelList: ArrayList<TransferModelBean>)

        fun onExtractFrameFailure(msg: String)

        fun onMakeGifSuccess()

        fun onMakeGifFailure()
    }

    interface Presenter : IPresenter<View> {

        fun extractFrameFromGif(transferModelList: ArrayList<TransferModelBean>,
                                pictureList: ArrayList<String>)

        fun makeGif(bmpList: LinkedList<Bitmap>, period: Int)
    }
}
