/*
 * Retrofit endpoints under v1 for the regular price list and for WeChat or Alipay signing, all
 * sent as query strings.
 */
package com.ralledor.pay.sign

import com.ralledor.pay.wxpay.WxPayInfo
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface NormalService {

    /**
     * Returns PriceBean tiers, unlike the buy-once list, which returns BuyOncePriceBean.
     */
    @GET("v1/price/list")
    fun getPriceList(@QueryMap params: Map<String, String>): Observable<BaseResult<List<PriceBean>>>

    @GET("v1/wechat/sign")
    fun signByWx(@QueryMap params: Map<String, String>): Observable<BaseSignResult<WxPayInfo>>

    @GET("v1/alipay/sign")
    fun signByAli(@QueryMap params: Map<String, String>): Observable<BaseSignResult<String>>

}
