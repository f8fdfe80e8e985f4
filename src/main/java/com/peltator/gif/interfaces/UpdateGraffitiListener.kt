/*
 * Single callback that receives the file path of a graffiti sticker to add.
 */
package com.peltator.gif.interfaces

interface UpdateGraffitiListener {

    fun onAddGraffitiSticker(graffitiStickerPath: String)
}
