/*
 * Keeps a presenter's view reference and its Rx subscriptions. attachView stores the view and
 * addSubscription collects disposables. detachView drops the view and clears the subscriptions, so
 * pending results stop reaching a view that is gone, and checkViewAttached throws while no view is
 * set.
 */
package com.common.component.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BasePresenter<V : IBaseView> : IPresenter<V> {

    var mRootView: V? = null
        private set

    private val compositeDisposable = CompositeDisposable()

    override fun attachView(mRootView: V) {
        this.mRootView = mRootView
    }

    override fun detachView() {
        mRootView = null
        if (!compositeDisposable.isDisposed) {
            // clear() disposes the current subscriptions but leaves the container usable, so a
            // later attachView can collect new ones.
            compositeDisposable.clear()
        }
    }

    private val isViewAttached: Boolean
        get() = mRootView != null

    fun checkViewAttached() {
        if (!isViewAttached) throw MvpViewNotAttachedException()
    }

    fun addSubscription(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    private class MvpViewNotAttachedException internal constructor() :
        RuntimeException("Please call IPresenter.attachView(IBaseView) before requesting data to the IPresenter")
}
