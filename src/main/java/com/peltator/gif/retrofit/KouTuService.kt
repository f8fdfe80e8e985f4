/*
 * Multipart upload endpoint sending one file part with arbitrary query parameters, answering with
 * a BaseResult of KouTuResp.
 */
package com.peltator.gif.retrofit

import com.peltator.gif.bean.BaseResult

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.QueryMap

interface KouTuService {
    @Multipart
    @POST("v2/upload_file")
    fun kouTu(@QueryMap params: Map<String, String>,
              @Part file: MultipartBody.Part
    ): Observable<BaseResult<KouTuResp>>

    companion object {
        const val BASE_URL = "http://192.168.0.147:8859"
    }
}
