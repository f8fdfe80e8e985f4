/*
 * Search endpoint whose parameters all carry Kotlin defaults, so a call may pass only what
 * differs.
 */
package com.peltator.gif.retrofit

import com.peltator.gif.bean.GifSearchResult

import io.reactivex.Observable

import retrofit2.http.POST
import retrofit2.http.Query

interface GifSearchService {
    /**
     * Calling getTenorGifList(q = "cat") sends key, locale zh_CN, q, limit 10 and pos 0 as URL
     * query parameters, even though the method is a POST.
     */
    @POST("v1/search")
    fun getTenorGifList(
        @Query("key") key: String = "YOUR_TENOR_API_KEY",
        @Query("locale") locale: String = "zh_CN",
        @Query("q") q: String = "",
        @Query("limit") limit: Int = 10,
        @Query("pos") pos: Int = 0
    ): Observable<GifSearchResult>

    companion object {
        const val BASE_URL = "https://search.example"
    }
}
