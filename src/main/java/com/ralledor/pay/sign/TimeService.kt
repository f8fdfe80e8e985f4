/*
 * Retrofit endpoint fetching server time from the base URL's root.
 */
package com.ralledor.pay.sign

import io.reactivex.Observable

import retrofit2.http.GET

interface TimeService {
    @GET("/")
    fun getServerTime(): Observable<BaseResult<TimeInfo>>

}
