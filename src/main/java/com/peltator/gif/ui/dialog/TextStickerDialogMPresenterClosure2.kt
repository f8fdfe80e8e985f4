/*
 * A no-argument factory function that returns a new TextStickerPresenter on each call.
 */
package com.peltator.gif.ui.dialog

import com.peltator.gif.mvp.presenter.TextStickerPresenter

internal object TextStickerDialogMPresenterClosure2: () -> TextStickerPresenter {
    override fun invoke(): TextStickerPresenter {
        return TextStickerPresenter()
    }
}
