/*
 * Defines the two-way interface between a template screen and its presenter. The presenter is
 * bound to the view through IPresenter and does the fetching, canvas sizing, resource downloading
 * and GIF building. Fetched template lists come back through the view callback, which may receive
 * null.
 */
package com.peltator.gif.mvp.contract

import com.common.component.base.IBaseView
import com.common.component.base.IPresenter
import com.peltator.gif.bean.BaseInfoBean
import com.peltator.gif.bean.CanvasType
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.bean.StickerInfoBean
import com.peltator.gif.bean.TemplateBean

interface TemplateContract {

    interface View : IBaseView {

        fun onGetTemplateList(data: List<TemplateBean>?)
    }

    interface Presenter : IPresenter<View> {

        fun getTemplateList(skip: Int, limit: Int, cid: String)

        /**
         * Returns a width and height pair, using the shared CanvasType.maxAvailableHeight as the
         * height limit when none is given.
         */
        fun getCanvasSize(
            lstImages: List<String>,
            gifCanvas: CanvasType,
            maxAvailableHeight: Int = CanvasType.maxAvailableHeight
        ): Pair<Int, Int>

        fun makeGif(
            gifConfig: GifConfig, fromChildrenActivity: Boolean
        )

        fun downloadTemplateResource(
            gifZipUrl: List<String>?, stickerList: List<StickerInfoBean>?,
            baseInfoBean: BaseInfoBean?, fromChildrenActivity: Boolean
        )

    }

}
