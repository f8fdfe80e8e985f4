/*
 * Searches an online GIF service and hands the parsed result to a callback.
 */
package com.peltator.gif.mvp.model

import android.util.Log
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.peltator.gif.bean.GifSearchResult
import com.peltator.gif.retrofit.GifSearchService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class GifSearchModel{
    /**
     * A new Retrofit client is built on every call. The request runs on the IO scheduler, and
     * block is called on the main thread. On error the failure is only logged, so block is never
     * called. The subscription is not returned, so it cannot be cancelled.
     */
    fun queryGifLists(text: String, limit: Int, startPos: Int, block: (GifSearchResult) -> Unit){
        val retrofit = Retrofit.Builder()
            .baseUrl("https://gif-search.example")
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val apiService = retrofit.create(GifSearchService::class.java)
        // 前两个参数使用默认值
        val tenorSearch = apiService.getTenorGifList(
            q = text,
            limit = limit,
            pos = startPos
        )
        tenorSearch.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                block(it)
            },{
                Log.e("GifSearch",it.toString())
            })
    }

}
