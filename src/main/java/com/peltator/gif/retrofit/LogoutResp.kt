/*
 * Flat response with only a status code and message, no payload.
 */
package com.peltator.gif.retrofit

data class LogoutResp(
    val code: Int,
    val msg: String
)
