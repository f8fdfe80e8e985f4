/*
 * Declares two Retrofit GET calls, an OAuth access-token exchange and a user-info fetch, each
 * sending the caller's map as query parameters and emitting an RxJava Observable.
 */
package com.peltator.user.retrofit

import com.peltator.gif.retrofit.WxInfoResp
import com.peltator.gif.retrofit.WxResp

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.QueryMap

interface ThirdLoginService {


    @GET("sns/oauth2/access_token")
    fun loginWithWX(@QueryMap params: Map<String, String>): Observable<WxResp>

    @GET("sns/userinfo")
    fun getUserInfo(@QueryMap parmas: Map<String, String>): Observable<WxInfoResp>
}
