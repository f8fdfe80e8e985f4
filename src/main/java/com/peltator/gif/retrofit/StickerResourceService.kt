/*
 * Retrofit endpoints listing stickers, selfie stickers and templates, plus a streaming download
 * from any full URL.
 */
package com.peltator.gif.retrofit

import com.peltator.gif.bean.BaseResult
import com.peltator.gif.bean.SelfieStickerBean
import com.peltator.gif.bean.StickerResourceBean
import com.peltator.gif.bean.TemplateBean

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface StickerResourceService {
    @GET("v1/paster/list")
    fun getStickerResourceList(): Observable<BaseResult<List<StickerResourceBean>>>

    @Streaming
    @GET
    fun download(@Url url: String): Observable<ResponseBody>

    @GET("v1/selfie_emoji/list")
    fun getSelfieStickerList(
        @Query("skip") skip: Int,
        @Query("limit") limit: Int
    ): Observable<BaseResult<List<SelfieStickerBean>>>

    /**
     * Templates are paged by skip and limit like selfie stickers but are also filtered by cid,
     * sent as a query string.
     */
    @GET("v1/model/list")
    fun getTemplateList(
        @Query("skip") skip: Int,
        @Query("limit") limit: Int,
        @Query("cid") cid: String
    ): Observable<BaseResult<List<TemplateBean>>>

    companion object {
        const val BASE_URL = "http://api.example"
    }
}
