/*
 * Wraps the single mutable share_url string of a response.
 */
package com.peltator.gif.bean

data class SaveCipherResponse(
    var share_url: String
)
