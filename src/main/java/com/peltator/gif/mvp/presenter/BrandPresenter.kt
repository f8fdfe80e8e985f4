/*
 * Presenter that loads and saves brand rows through a DAO from AppDatabase. getBrand and saveBrand
 * run the DAO call on the io scheduler, return to the main thread, and hand the Disposable to
 * addSubscription. deleteBrand calls the DAO directly on the caller's thread.
 */
package com.peltator.gif.mvp.presenter

import com.common.component.base.BasePresenter
import com.peltator.gif.app.GifApplication
import com.peltator.gif.db.AppDatabase
import com.peltator.gif.db.BrandBean
import com.peltator.gif.mvp.contract.BrandContract
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BrandPresenter :BasePresenter<BrandContract.View>(),BrandContract.Presenter{



    /**
     * Lazy, so the database is opened on first DAO use.
     */
    private val brandDao by lazy { AppDatabase.getInstance(GifApplication.getContext()).brandDao() }

    override fun getBrand() {
        val brandList = ArrayList<BrandBean>()
        // On error the view still gets onGetBrandSuccess, but with an empty list, so it never sees
        // a failure.
        val disposable = Observable.create<ArrayList<BrandBean>> { e ->
            brandList.addAll(brandDao.queryAll())
            e.onNext(brandList)
            e.onComplete()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { mRootView?.onGetBrandSuccess(brandList) }
                .doOnComplete { }
                .doOnError { mRootView?.onGetBrandSuccess(listOf()) }
                .subscribe()
        addSubscription(disposable)
    }

    /**
     * The insert's outcome is not passed to the view.
     */
    override fun saveBrand(brandBean: BrandBean) {
        val disposable = Observable.create<Boolean>{ e ->
            brandDao.insert(brandBean)
            e.onNext(true)
            e.onComplete()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {  }
                .doOnComplete {  }
                .doOnError {  }
                .subscribe()
        addSubscription(disposable)
    }

    override fun deleteBrand(brandBean: BrandBean) {
        brandDao.delete(brandBean)
    }
}
