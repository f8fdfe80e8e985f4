/*
 * Function object returning a fresh TemplatePresenter each time it is invoked.
 */
package com.peltator.gif.ui.activity

import com.peltator.gif.mvp.presenter.TemplatePresenter

internal object TemplateEditActivityMPresenterClosure2 : () -> TemplatePresenter {
  override fun invoke(): TemplatePresenter = TemplatePresenter()
}
