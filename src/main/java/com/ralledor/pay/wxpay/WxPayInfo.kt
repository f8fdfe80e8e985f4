/*
 * Carries payment parameters as a Gson-mapped BasePayInfo with all fields defaulting to empty
 * strings; packageValue maps to the JSON key package.
 */
package com.ralledor.pay.wxpay

import com.google.gson.annotations.SerializedName
import com.ralledor.pay.BasePayInfo

data class WxPayInfo(
    val appid: String = "",
    val sign: String = "",
    val timestamp: String = "",
    val partnerid: String = "",
    @SerializedName("package")
    val packageValue: String = "",
    val noncestr: String = "",
    val prepayid: String = ""
) : BasePayInfo()
