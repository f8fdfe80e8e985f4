/*
 * Binds a presenter to a view of type V, and unbinds it later.
 */
package com.common.component.base

interface IPresenter<V : IBaseView> {

    fun attachView(mRootView: V)

    fun detachView()

}
