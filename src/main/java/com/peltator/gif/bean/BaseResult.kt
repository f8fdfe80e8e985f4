/*
 * Wraps a response as a code, a message and a payload that Gson fills from either the "data" or
 * the "res" key.
 */
package com.peltator.gif.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BaseResult<T>(
    val code: Int,
    val msg: String,
    @SerializedName(value = "data", alternate = ["res"]) val data: T
) : Serializable
