/*
 * Supplies a new DrawableStickerPresenter each time it is invoked, as a no-argument factory.
 */
package com.peltator.gif.ui.dialog

import com.peltator.gif.mvp.presenter.DrawableStickerPresenter

internal object DrawableStickerDialogMPresenterClosure2 :
    (() -> DrawableStickerPresenter) {
    override fun invoke(): DrawableStickerPresenter =
        DrawableStickerPresenter()
}
