/*
 * Envelope for signing responses, like BaseResult but with an extra oid string beside the payload.
 */
package com.ralledor.pay.sign

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BaseSignResult<T>(
    val code: Int,
    val msg: String,
    val oid: String,
    @SerializedName(
        value = "data",
        alternate = ["res"]
    )
    val data: T
) : Serializable
