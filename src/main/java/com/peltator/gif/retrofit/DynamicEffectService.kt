/*
 * Retrofit endpoints for a paged effect resource list and four reactions on one item: like, cancel
 * like, unlike and cancel unlike. Each reaction sends the item id as a form field and open_id as a
 * URL query parameter, and its payload is left untyped as Any.
 */
package com.peltator.gif.retrofit

import com.peltator.gif.bean.BaseResult
import com.peltator.gif.bean.DynamicEffectBean

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface DynamicEffectService {
    /**
     * The Kotlin parameter userId is sent under the query name open_id.
     */
    @GET("v1/resource/list")
    fun getEffectLists(
        @Query("skip") skip: Int,
        @Query("limit") limit: Int,
        @Query("open_id") userId: String
    ): Observable<BaseResult<List<DynamicEffectBean>>>

    /**
     * Body and URL are mixed here: id travels in the form body while open_id is appended to the
     * URL, e.g. POST v1/resource/like?open_id=u1 with body id=42.
     */
    @FormUrlEncoded
    @POST("v1/resource/like")
    fun likeGif(
        @Field("id") id: String,
        @Query("open_id") userId: String,
    ): Observable<BaseResult<Any>>

    @FormUrlEncoded
    @POST("v1/resource/cancel_like")
    fun cancelLikeGif(
        @Field("id") id: String,
        @Query("open_id") userId: String,
    ): Observable<BaseResult<Any>>

    @FormUrlEncoded
    @POST("v1/resource/unlike")
    fun unlikeGif(
        @Field("id") id: String,
        @Query("open_id") userId: String,
    ): Observable<BaseResult<Any>>

    /**
     * This path starts with a slash, so it resolves from the host root instead of relative to the
     * base path; with a host-only base both forms reach the same place.
     */
    @FormUrlEncoded
    @POST("/v1/resource/cancel_unlike")
    fun cancelUnlikeGif(
        @Field("id") id: String,
        @Query("open_id") userId: String,
    ): Observable<BaseResult<Any>>

    companion object {
        const val BASE_URL = "http://api.example"
    }
}
