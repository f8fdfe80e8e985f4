/*
 * Stateless singleton factory; each invoke builds and returns a new GifPreviewPresenter, so no
 * instance is shared.
 */
package com.peltator.gif.ui.activity

import com.peltator.gif.mvp.presenter.GifPreviewPresenter

internal object GifPreviewActivityMPresenterClosure2 : Function0<GifPreviewPresenter> {

    override fun invoke(): GifPreviewPresenter {
        return GifPreviewPresenter()
    }
}
