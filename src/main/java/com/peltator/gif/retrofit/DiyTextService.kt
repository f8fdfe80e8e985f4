/*
 * Single endpoint fetching the DIY text list; its path starts with a slash, so it resolves from
 * the host root.
 */
package com.peltator.gif.retrofit

import com.peltator.gif.diy.bean.DiyText

import io.reactivex.Observable

import retrofit2.http.GET

interface DiyTextService {
    @GET("/v1/texts/list")
    fun getDiyTexts(): Observable<DiyText>

    companion object {
        const val BASE_URL = "http://api.example"
    }
}
