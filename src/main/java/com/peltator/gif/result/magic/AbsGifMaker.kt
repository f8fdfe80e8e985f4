/*
 * Base for GIF makers that holds the result screen and the Rx subscriptions started for it.
 * detachView drops the screen and cancels those subscriptions, and saveFrames does nothing unless
 * a subclass overrides it.
 */
package com.peltator.gif.result.magic

import com.peltator.gif.ui.activity.GifResultActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class AbsGifMaker(open var mRootView: GifResultActivity?) : GifMaker {

    private val compositeDisposable = CompositeDisposable()
    override fun saveFrames(selectedFrames: ArrayList<String>) {

    }

    override fun detachView() {
        mRootView = null
        if (!compositeDisposable.isDisposed) {
            // clear rather than dispose leaves the container usable, so subscriptions added after
            // a detach are still tracked.
            compositeDisposable.clear()
        }
    }

    private val isViewAttached get() = mRootView != null

    fun checkViewAttached() {
        if (!isViewAttached) throw RuntimeException("Please call IPresenter.attachView(IBaseView) before" + " requesting data to the IPresenter")
    }

    fun addSubscription(disposable: Disposable) {
        this.compositeDisposable.add(disposable)
    }
}
