/*
 * Singleton factory that returns a new SelfiePresenter on every call.
 */
package com.peltator.gif.ui.activity

import com.peltator.gif.mvp.presenter.SelfiePresenter

object SelfieActivityMPresenterClosure2 : () -> SelfiePresenter {
    override fun invoke(): SelfiePresenter {
        return SelfiePresenter()
    }
}
