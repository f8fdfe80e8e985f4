package com.peltator.gif.retrofit

/**
 * 微信 sns/oauth2/access_token 的返回
 */
data class WxResp(
    val access_token: String = "",
    val expires_in: Int = 0,
    val refresh_token: String = "",
    val openid: String = "",
    val scope: String = "",
    val unionid: String = "",
    val errcode: Int = 0,
    val errmsg: String = ""
)
