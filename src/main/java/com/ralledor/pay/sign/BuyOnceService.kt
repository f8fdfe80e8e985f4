/*
 * Retrofit endpoints for buy-once products: listing price tiers, reading and consuming remaining
 * counts, and requesting WeChat or Alipay payment signatures. Only the consume call posts its
 * params as form fields; every other call sends them as a query string.
 */
package com.ralledor.pay.sign

import com.ralledor.pay.buyonce.BuyOnceInfo
import com.ralledor.pay.buyonce.BuyOncePriceBean
import com.ralledor.pay.buyonce.UseNumInfo
import com.ralledor.pay.wxpay.WxPayInfo
import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Each method emits the full envelope, including code and msg; the Alipay signature payload is a
 * plain string, while WeChat's is a WxPayInfo.
 */
interface BuyOnceService {

    /**
     * 方法名称：获取计次列表
     */
    @GET("v2/num/list")
    fun loadBuyOncePrices(@QueryMap params: Map<String, String>): Observable<BaseResult<List<BuyOncePriceBean>>>

    /**
     * 方法名称：获取计次信息
     */
    @GET("v2/num/info")
    fun getBuyOnceTimes(@QueryMap params: Map<String, String>): Observable<BaseResult<BuyOnceInfo<List<Int>>>>

    /**
     * 方法名称：消耗计次
     */
    @FormUrlEncoded
    @POST("v2/num/use")
    fun consumeBuyOnceTimes(@FieldMap params: Map<String, String>): Observable<BaseResult<BuyOnceInfo<UseNumInfo>>>

    /**
     * 方法名称：计次商品微信签名
     */
    @GET("v2/num/wechat/sign")
    fun wxBuyOnceSign(@QueryMap params: Map<String, String>): Observable<BaseSignResult<WxPayInfo>>

    /**
     * 方法名称：计次商品支付宝签名
     */
    @GET("v2/num/alipay/sign")
    fun aliBuyOnceSign(@QueryMap params: Map<String, String>): Observable<BaseSignResult<String>>

}
