/*
 * MVP contract for DIY editing, in which the presenter fetches texts and paged faces and makes a
 * GIF, while the view builds the GifConfig from frame paths and a speed.
 */
package com.peltator.gif.mvp.contract

import com.common.component.base.IBaseView
import com.common.component.base.IPresenter
import com.peltator.gif.bean.GifConfig
import java.util.ArrayList

interface DiyContract {

    interface View : IBaseView {
        /**
         * 获取配置 gif路径 每一帧持续时间
         */
        fun getConfig(gifPaths: ArrayList<String>, gifSpeed: Int): GifConfig
    }

    /**
     * The View has no callback for GIF creation, so makeGif passes its String result to the block
     * argument given by the caller.
     */
    interface Presenter : IPresenter<View> {

        /**
         * 获取文字
         */
        fun getTexts()

        /**
         * 读取表情
         */
        fun getFaces(limit: Int, skip: Int)

        /**
         * 合成gif
         */
        fun makeGif(gifSpeed: Int, gifPaths: ArrayList<String>, block: (String) -> (Unit))
    }
}
