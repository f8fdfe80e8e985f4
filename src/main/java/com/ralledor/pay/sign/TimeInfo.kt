/*
 * Server time payload: Unix timestamp and formatted string, mapped by Gson.
 */
package com.ralledor.pay.sign

import com.google.gson.annotations.SerializedName

data class TimeInfo(
    @SerializedName("unix_time")
    var unixTime: Long,
    @SerializedName("str_time")
    var strTime: String
)
