/*
 * Fetches a page of feature items from the DIY service and hands the list to a callback on the
 * main thread. A new Retrofit client with RxJava2 and Gson support is built on each call, and no
 * state is kept between calls.
 */
package com.peltator.gif.mvp.model

import android.util.Log
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.peltator.gif.diy.bean.Feature
import com.peltator.gif.retrofit.DiyGifService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DiyFaceModel {

    /**
     * Passes skip before limit to getDiyFace and gives block the feature list from the response.
     * On a nonzero code or an error, block is never called and the error is only logged.
     */
    fun getFaces(limit: Int, skip: Int, block: (List<Feature>) -> Unit) {
        val retrofit = Retrofit.Builder()
                .baseUrl("https://diy-service.example")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        val gifApi = retrofit.create(DiyGifService::class.java)

        gifApi.getDiyFace(skip, limit).subscribeOn (Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bean ->
                    if (bean.code == 0) {
                        block(bean.res.feature)
                    }
                }, { throwable ->
                    Log.e("lei", throwable.toString())
                })
    }
}
