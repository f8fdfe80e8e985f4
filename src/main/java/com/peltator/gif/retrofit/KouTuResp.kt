/*
 * Upload response payload holding mask and forground strings plus a time value.
 */
package com.peltator.gif.retrofit

data class KouTuResp(
    val mask: String,
    val time: Double,
    val forground: String
)
