/*
 * Fetches a raw response body from a full URL given per call, which replaces the base URL through
 * @Url.
 */
package com.peltator.gif.retrofit

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Url

interface DownloadService {
    @GET
    /*
    * @Url 完整的url链接,用来覆盖原有baseurl
    * */
    fun downloadTtf(@Url url:String):Observable<ResponseBody>
    companion object{
        const val BASE_URL = "http://files.example/com.peltator.gif/"
    }
}
