/*
 * Presenter for the body list. Both requests fetch a page of bodies from a lazily built model
 * using the same limit and skip. They differ only in which view callback receives the page.
 */
package com.peltator.gif.mvp.presenter

import com.common.component.base.BasePresenter
import com.peltator.gif.diy.bean.Outline
import com.peltator.gif.mvp.contract.DiyBodyContract
import com.peltator.gif.mvp.model.DiyBodyModel

class DiyBodyPresenter : BasePresenter<DiyBodyContract.View>(), DiyBodyContract.Presenter {


    private val diyBoyModel: DiyBodyModel by lazy {
        DiyBodyModel()
    }

    override fun getDiyBody(limit: Int, skip: Int) {
        diyBoyModel.getBodies(limit, skip) {
            // The safe call drops the page if no view is attached when the model calls back.
            mRootView?.successBodies(it)
        }

    }

    override fun getMoreBody(limit: Int, skip: Int) {
        diyBoyModel.getBodies(limit, skip) {
            mRootView?.successMoreBody(it)
        }
    }
}
