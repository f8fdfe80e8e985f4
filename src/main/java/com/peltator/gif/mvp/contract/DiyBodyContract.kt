/*
 * MVP contract for paged Outline loading, in which the first page and further pages use separate
 * presenter calls and view callbacks but share one failure callback.
 */
package com.peltator.gif.mvp.contract

import com.common.component.base.IBaseView
import com.common.component.base.IPresenter
import com.peltator.gif.diy.bean.Outline

interface DiyBodyContract {

    interface View : IBaseView {
        fun successBodies(body: List<Outline>)
        fun successMoreBody(body: List<Outline>)
        fun failure()
    }

    interface Presenter : IPresenter<View> {
        /**
         * Both calls take limit before skip, which is the reverse of the order in
         * CipherContract.getCipherList.
         */
        fun getDiyBody(limit: Int, skip: Int)
        fun getMoreBody(limit: Int, skip: Int)
    }
}
