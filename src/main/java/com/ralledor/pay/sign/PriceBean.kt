package com.ralledor.pay.sign

/**
 * 会员价格档位（v1/price/list 的一项）
 */
data class PriceBean(
    // 价格档位id，下单签名时作为 price_id
    val id: String = "",
    // 售价（元）
    val price: String = "",
    // 原价（元）
    val origin_price: String = "",
    // 档位名称，如 年度会员
    val type: String = "",
    // 档位说明
    val desc: String = ""
)
