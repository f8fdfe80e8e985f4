/*
 * Supplies a fresh FrameChoosePresenter each time it is invoked.
 */
package com.peltator.gif.ui.activity

import com.peltator.gif.mvp.presenter.FrameChoosePresenter

internal object FrameChooseActivityMPresenterClosure2 : () -> FrameChoosePresenter {

    override fun invoke(): FrameChoosePresenter = FrameChoosePresenter()

}
