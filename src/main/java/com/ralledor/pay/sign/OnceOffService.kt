/*
 * v2 signing endpoints for one-off purchases through WeChat or Alipay, with the same response
 * shapes as NormalService's signing calls.
 */
package com.ralledor.pay.sign

import com.ralledor.pay.wxpay.WxPayInfo
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface OnceOffService {

    /**
     * 单次买断
     */
    @GET("v2/oneoff/wechat/sign")
    fun signByWx(@QueryMap params: Map<String, String>): Observable<BaseSignResult<WxPayInfo>>

    @GET("v2/oneoff/alipay/sign")
    fun signByAli(@QueryMap params: Map<String, String>): Observable<BaseSignResult<String>>

}
