package com.ralledor.pay.sign

/**
 * 订单状态：status == 1 表示已支付
 */
data class OrderInfo(
    val oid: String = "",
    val status: Int = 0
)
