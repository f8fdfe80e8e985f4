/*
 * MVP contract for paged Feature loading, in which initial and further pages use separate
 * presenter calls and view callbacks but share one failure callback.
 */
package com.peltator.gif.mvp.contract

import com.common.component.base.IBaseView
import com.common.component.base.IPresenter
import com.peltator.gif.diy.bean.Feature

interface DiyFaceContract {

    interface View : IBaseView {
        fun successFace(body: List<Feature>)
        fun successMoreFace(face: List<Feature>)
        fun failure()
    }

    interface Presenter : IPresenter<View> {

        /**
         * Both calls take limit before skip.
         */
        fun getDiyFace(limit: Int, skip: Int)
        fun getMoreDiyFace(limit: Int, skip: Int)

    }

}
