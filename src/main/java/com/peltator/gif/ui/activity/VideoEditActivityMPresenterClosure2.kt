/*
 * Callable factory object; each invoke returns a newly constructed VideoEditPresenter.
 */
package com.peltator.gif.ui.activity

import com.peltator.gif.mvp.presenter.VideoEditPresenter

internal object VideoEditActivityMPresenterClosure2 : () -> VideoEditPresenter {
    override fun invoke(): VideoEditPresenter = VideoEditPresenter()
}
