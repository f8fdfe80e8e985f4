/*
 * Fetches the sticker resource list on an IO thread and reports the outcome to a listener on the
 * main thread. Code 0 with a non-empty list goes to the success method, and code 0 with a null or
 * empty list, or a request error, goes to the failure method. Any other code calls neither.
 */
package com.peltator.gif.mvp.model

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.peltator.gif.bean.StickerResourceBean
import com.peltator.gif.retrofit.StickerResourceService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DrawableStickerModel {
    /**
     * The returned Disposable lets the caller cancel the request, after which the listener is not
     * called.
     */
    fun getStickerResourceList(listener: OnGetStickerListListener): Disposable? {
        val retrofit = Retrofit.Builder()
                .baseUrl("http://api.example")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        val service: StickerResourceService = retrofit.create(StickerResourceService::class.java)
        return service.getStickerResourceList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            if (it.code == 0) {
                                if (it.data != null && it.data.isNotEmpty()) {
                                    listener.onGetStickerListSuccess(it.data)
                                } else {
                                    listener.onGetStickerListFailure()
                                }
                            }
                        },
                        {
                            listener.onGetStickerListFailure()
                        }
                )
    }

    /**
     * Implemented by the caller; both methods are invoked on the main thread.
     */
    interface OnGetStickerListListener {
        fun onGetStickerListSuccess(stickerList: List<StickerResourceBean>)
        fun onGetStickerListFailure()
    }

}
