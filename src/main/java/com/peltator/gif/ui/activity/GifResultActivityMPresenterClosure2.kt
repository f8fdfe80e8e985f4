/*
 * Stateless singleton factory returning a new GifResultPresenter on every invoke, never a shared
 * instance.
 */
package com.peltator.gif.ui.activity

import com.peltator.gif.mvp.presenter.GifResultPresenter

internal object GifResultActivityMPresenterClosure2 : Function0<GifResultPresenter> {

    override fun invoke(): GifResultPresenter {
        return GifResultPresenter()
    }
}
