/*
 * MVP contract for a feed of dynamic effects, in which the presenter loads effects in pages per
 * user, records likes and unlikes and their cancellation, extracts GIF frames and opens the edit
 * page. The view receives the first and later pages, a downloaded file path and frame-extraction
 * progress, success or a failure message.
 */
package com.peltator.gif.mvp.contract

import android.content.Context
import com.common.component.base.IBaseView
import com.common.component.base.IPresenter
import com.peltator.gif.bean.DynamicEffectBean
import pl.droidsonroids.gif.GifDrawable
import java.util.ArrayList

interface DynamicEffectContract {

    interface View : IBaseView {
        fun loadDataSuccess(effects: List<DynamicEffectBean>)

        fun loadMoreDataSuccess(effects: List<DynamicEffectBean>)

        fun downLoadedFile(path: String)

        fun onExtractFrameSuccess(gifFrameList: ArrayList<String>, gifSpeed: Int)

        fun onExtractFrameProgress(progress: Int)

        fun onExtractFrameFailure(msg: String)
    }

    interface Presenter : IPresenter<View> {
        /**
         * The first load and further pages use separate calls with the same skip, limit and userId
         * parameters, and results go to loadDataSuccess or loadMoreDataSuccess.
         */
        fun loadDynamicEffects(skip: Int, limit: Int, userId: String)

        fun loadMoreDynamicEffects(skip: Int, limit: Int, userId: String)

        fun likeGif(id: String, userId: String)

        fun unlikeGif(id: String, userId: String)

        fun extractGif(gifPath: String, gifDrawable: GifDrawable)

        fun cancelLikeGif(id: String, userId: String)

        fun cancelUnlikeGif(id: String, userId: String)
        /**
         * goEditPage is a suspend function, so it can only be called from a coroutine or from
         * another suspend function.
         */
        suspend fun goEditPage(context: Context,originUrl: String)
    }
}
