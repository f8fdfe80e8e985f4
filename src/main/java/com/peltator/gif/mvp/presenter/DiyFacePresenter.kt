/*
 * Presenter for the face list. An initial load and a "load more" both query a lazily created face
 * model with limit and skip. Each result is forwarded to a separate view callback so the view can
 * replace or append.
 */
package com.peltator.gif.mvp.presenter

import com.common.component.base.BasePresenter
import com.orhanobut.logger.Logger
import com.peltator.gif.diy.bean.Feature
import com.peltator.gif.mvp.contract.DiyFaceContract
import com.peltator.gif.mvp.model.DiyFaceModel

class DiyFacePresenter : BasePresenter<DiyFaceContract.View>(), DiyFaceContract.Presenter {
    private val diyBoyModel: DiyFaceModel by lazy {
        DiyFaceModel()
    }

    override fun getDiyFace(limit: Int, skip: Int) {
        diyBoyModel.getFaces(limit, skip) {
            // The result is discarded when the view has been detached by the time the model
            // answers.
            mRootView?.successFace(it)
        }
    }

    override fun getMoreDiyFace(limit: Int, skip: Int) {
        Logger.d(skip)
        diyBoyModel.getFaces(limit,skip) {
            mRootView?.successMoreFace(it)
        }
    }
}
