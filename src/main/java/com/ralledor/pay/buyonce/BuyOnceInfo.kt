/*
 * Wraps the have_num field; the services use T as List<Int> or UseNumInfo.
 */
package com.ralledor.pay.buyonce

import com.google.gson.annotations.SerializedName

data class BuyOnceInfo<T>(
    @SerializedName("have_num")
    var numInfo: T
)
