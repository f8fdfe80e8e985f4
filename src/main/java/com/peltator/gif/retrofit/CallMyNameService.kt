/*
 * Declares the Retrofit calls behind cipher records, each returning a cold RxJava Observable of a
 * BaseResult, so no request is sent until something subscribes. A record is saved with a cipher,
 * two names, a message and GIF details, listed or fetched for an open_id, and edited by id.
 * getToken asks for an upload token for a given key and open_id.
 */
package com.peltator.gif.retrofit

import com.peltator.gif.bean.BaseResult
import com.peltator.gif.bean.CipherBean
import com.peltator.gif.bean.QiniuTokenBean
import com.peltator.gif.bean.RandomCipherBean
import com.peltator.gif.bean.SaveCipherResponse

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CallMyNameService {
    @FormUrlEncoded
    @POST("v1/call_name/random_cipher")
    fun checkOrRandomCipher(@Field("cipher") cipher: String):
            Observable<BaseResult<RandomCipherBean>>

    /**
     * skip, limit and open_id all go into the URL, e.g. skip=20, limit=10 is sent as
     * ?skip=20&limit=10&open_id=...
     */
    @GET("v1/call_name/list")
    fun getCipherList(
        @Query("skip") skip: Int,
        @Query("limit") limit: Int,
        @Query("open_id") openId: String
    ): Observable<BaseResult<List<CipherBean>>>

    @GET("v1/call_name/get")
    fun getDataByCipher(@Query("cipher") cipher: String, @Query("open_id") openId: String):
            Observable<BaseResult<CipherBean>>

    /**
     * All seven parameters are non-null Strings, so a caller must supply each one; Retrofit
     * form-encodes them into the request body.
     */
    @FormUrlEncoded
    @POST("v1/call_name/edit")
    fun modifyCipher(
        @Field("cipher") cipher: String,
        @Field("aname") aname: String,
        @Field("bname") bname: String,
        @Field("msg") msg: String,
        @Field("gif_url") gif_url: String,
        @Field("open_id") open_id: String,
        @Field("id") id: String,
    ): Observable<BaseResult<Any>>

    @FormUrlEncoded
    @POST("v1/upload/call_name_token")
    fun getToken(
        @Field("key") key: String,
        @Field("open_id") open_id: String
    ): Observable<BaseResult<QiniuTokenBean>>

    /**
     * Unlike modifyCipher, saving takes no id but adds gif_size and gif_pixel, both as Strings the
     * caller must format beforehand.
     */
    @FormUrlEncoded
    @POST("v1/call_name/save")
    fun saveCipherData(
        @Field("cipher") cipher: String,
        @Field("aname") aname: String,
        @Field("bname") bname: String,
        @Field("msg") msg: String,
        @Field("gif_url") gif_url: String,
        @Field("gif_size") gif_size: String,
        @Field("gif_pixel") gif_pixel: String,
        @Field("open_id") open_id: String,
    ): Observable<BaseResult<SaveCipherResponse>>

    companion object {
        // Host-only base; relative paths such as v1/call_name/list resolve under its root.
        const val BASE_URL = "http://api.example"
    }
}
