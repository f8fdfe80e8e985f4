/*
 * Holds one selfie sticker's id, atime, title, and its thumbnail, background and foreground URLs.
 */
package com.peltator.gif.bean

data class SelfieStickerBean(var _id: String, var atime: Long,
                             var title: String, var thumb_url: String,
                             var background_pag_url: String, var foreground_pag_url: String){

}
