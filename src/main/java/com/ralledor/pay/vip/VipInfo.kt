/*
 * Holds one user's VIP status as the server returns it; Gson maps the snake_case JSON keys onto
 * the camelCase properties.
 */
package com.ralledor.pay.vip

import com.google.gson.annotations.SerializedName
import java.util.HashSet

/**
 * Every parameter has a default, so an empty instance can be built with no arguments.
 */
data class VipInfo(var vip: Int = 0,
                   @SerializedName("vip_start") var vipStart: String = "",
                   @SerializedName("vip_end") var vipEnd: String = "",
                   @SerializedName("vip_times") var vipTimes: Int = 0,
                   @SerializedName("server_time") var serverTime: Long = 0L,
                   var days: Int = 0,
                   var openIdList: HashSet<String> = hashSetOf())
