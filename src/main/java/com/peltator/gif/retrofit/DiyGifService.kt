/*
 * Retrofit endpoints that page through DIY outline and feature resources, returning their beans
 * directly rather than inside a BaseResult envelope.
 */
package com.peltator.gif.retrofit

import com.peltator.gif.diy.bean.DiyBodyBean
import com.peltator.gif.diy.bean.DiyFaceBean

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface DiyGifService {
    /**
     * order defaults to "new", so Kotlin callers may omit it; Java callers see no default and must
     * pass it.
     */
    @GET("v1/diy/outline")
    fun getDiyBody(
        @Query("skip") skip: Int, @Query("limit") limit: Int,
        @Query("order") order: String = "new"
    ): Observable<DiyBodyBean>

    @GET("v1/diy/feature")
    fun getDiyFace(@Query("skip") skip: Int, @Query("limit") limit: Int):
            Observable<DiyFaceBean>

    companion object {
        const val BASE_URL = "https://diy.example"
    }
}
