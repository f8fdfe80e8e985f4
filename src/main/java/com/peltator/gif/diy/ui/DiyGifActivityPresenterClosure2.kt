/*
 * Stateless function object that returns a new DiyPresenter on each call.
 */
package com.peltator.gif.diy.ui

import com.peltator.gif.mvp.presenter.DiyPresenter

object DiyGifActivityPresenterClosure2 : () -> DiyPresenter {
    override fun invoke() = DiyPresenter()
}
