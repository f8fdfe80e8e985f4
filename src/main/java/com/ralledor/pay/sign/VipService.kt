/*
 * Retrofit endpoints for VIP status lookup and logout; both identify the user by openid, package
 * and platform, sent as query parameters for lookup and as a form-encoded POST body for logout.
 */
package com.ralledor.pay.sign

import com.ralledor.pay.vip.VipInfo

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 查询用户VIP会员信息的Service
 */
interface VipService {
    /**
     * price_id is always sent; RetrofitHelper.getVipInfo passes an empty string unless a price is
     * given.
     */
    @GET("v2/vip/info")
    fun getVipInfo(
        @Query("openid") openid: String,
        @Query("package") packageName: String,
        @Query("platform") platform: String,
        @Query("price_id") priceId: String
    ): Observable<BaseResult<VipInfo>>

    /**
     * 登出openid
     */
    @FormUrlEncoded
    @POST("v2/remove")
    fun logout(
        @Field("openid") openid: String,
        @Field("package") packageName: String,
        @Field("platform") platform: String
    ): Observable<BaseResult<Any>>
}
