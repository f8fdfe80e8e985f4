/*
 * Gson model of one buy-once price tier; every field, numbers included, is held as a String.
 */
package com.ralledor.pay.buyonce

import com.google.gson.annotations.SerializedName

data class BuyOncePriceBean(
    @SerializedName("app_id")
    var appId: String,

    //商品价格
    var price: String,

    //商品原价
    @SerializedName("origin_price")
    var originPrice: String,

    //商品总次数
    @SerializedName("have_num")
    var haveNum: String,

    //商品介绍
    var desc: String,

    //商品档位id
    var id: String
)
