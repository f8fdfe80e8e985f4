package com.ralledor.pay.sign

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * 查询订单支付状态
 */
interface OrderService {

    /**
     * 单次买断的订单：按签名时的参数查询
     */
    @GET("v2/oneoff/order/check")
    fun checkOrder(@QueryMap params: Map<String, String>): Observable<BaseResult<OrderInfo>>

    /**
     * 会员订单：按签名返回的订单号查询
     */
    @GET("v1/order/check")
    fun checkOrder(@Query("oid") oid: String): Observable<BaseResult<OrderInfo>>
}
