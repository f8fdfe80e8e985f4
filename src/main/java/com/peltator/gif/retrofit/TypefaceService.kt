/*
 * Single unpaged endpoint returning the whole font list wrapped in BaseResult, served from its own
 * font host.
 */
package com.peltator.gif.retrofit

import com.peltator.gif.bean.BaseResult
import com.peltator.gif.bean.TypefaceBean

import io.reactivex.Observable

import retrofit2.http.GET

interface TypefaceService {
    @GET("v1/font/list")
    fun getTypefaceList():Observable<BaseResult<List<TypefaceBean>>>

    companion object{
        const val BASE_URL = "http://fonts.example"
    }
}
