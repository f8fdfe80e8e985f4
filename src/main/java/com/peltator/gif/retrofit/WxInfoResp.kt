package com.peltator.gif.retrofit

/**
 * 微信 sns/userinfo 的返回
 */
data class WxInfoResp(
    val openid: String = "",
    val nickname: String = "",
    val sex: Int = 0,
    val province: String = "",
    val city: String = "",
    val country: String = "",
    val headimgurl: String = "",
    val unionid: String = "",
    val errcode: Int = 0,
    val errmsg: String = ""
)
