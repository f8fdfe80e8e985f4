/*
 * Turns a tapped GIF into exactly totalNum frame paths and opens TemplateCutActivity with them. A
 * click shows a loading dialog, decodes the GIF and hands it to the lazily built GifExtractModel.
 * The listener then hides the dialog, stretches or trims the extracted frames to totalNum in the
 * reused transportGifList, and sends that list with listNum and materialInfo.
 */
package com.peltator.gif.controller

import android.content.Context
import android.content.Intent
import android.util.Log
import com.peltator.gif.R
import com.peltator.gif.bean.AlbumItem
import com.peltator.gif.bean.TemplateTransportBean
import com.peltator.gif.ext.decodeGif
import com.peltator.gif.mvp.model.GifExtractModel
import com.peltator.gif.ui.activity.TemplateAlbumActivity
import com.peltator.gif.ui.activity.TemplateCutActivity
import pl.droidsonroids.gif.GifDrawable

class AlbumGifController(
    val context: Context,
    val totalNum: Int,
    val listNum: Int,
    private val materialInfo: TemplateTransportBean
) : AlbumController {
    private val gifExtractModel by lazy {
        GifExtractModel()
    }

    private var gifDrawable: GifDrawable? = null

    private var transportGifList = ArrayList<String>()

    override fun handleClicked(albumItem: AlbumItem, selected: Boolean) {
        val mediaPath = albumItem.mediaPath
        // The context must be a TemplateAlbumActivity or this cast throws; the loading calls and
        // startActivity below depend on it.
        val context = (this.context as TemplateAlbumActivity)
        context.showLoading(this.context.getString(R.string.text_gif_converting))
        mediaPath?.also {
            // The decoded drawable is kept in a field, and extraction below only starts when
            // decoding returned a drawable.
            gifDrawable = it.decodeGif()
            gifDrawable?.apply {
                gifExtractModel.extractQuickly(
                    it,
                    this,
                    object : GifExtractModel.OnExtractFrameListener {
                        override fun onExtractFrameSuccess(gifFrameList: ArrayList<String>, gifSpeed: Int) {
                            context.dismissLoading()
                            Log.e("lei","gifFrameLists:"+ gifFrameList.size)
                            Log.e("lei","totalNum：$totalNum" )

                            // The list is a field kept across clicks, so it is emptied before each
                            // fill; otherwise a second pick would append to the first one's
                            // frames.
                            transportGifList.clear()
                            if (totalNum > gifFrameList.size) {
                                // Repeat each frame evenly, then pad with the last frame
                                val divide: Int = totalNum / gifFrameList.size
                                // For 10 needed slots and 4 frames, divide is 2 and remainder is
                                // 2, so each frame goes in twice (8 paths) and the last frame
                                // twice more, 10 in all.
                                val remainder: Int = totalNum % gifFrameList.size
                                for (i in 0 until gifFrameList.size) {
                                    for (k in 1..divide) {
                                        transportGifList.add(gifFrameList[i])
                                    }
                                }
                                if (remainder > 0) {
                                    for (i in 0 until remainder) {
                                        transportGifList.add(gifFrameList[gifFrameList.size - 1])
                                    }
                                }
                                Log.e("lei","transportGifList:"+ transportGifList.size)
                            } else {
                                // With at least totalNum frames, only the first totalNum are kept
                                // and the rest are dropped.
                                for (i in 0 until totalNum) {
                                    transportGifList.add(gifFrameList[i])
                                }
                            }


                            val templateCut = Intent(context, TemplateCutActivity::class.java)
                            templateCut.putExtra("listNum", listNum)
                            templateCut.putStringArrayListExtra("transportList", transportGifList)
                            templateCut.putExtra("materialInfo", materialInfo)
                            context.startActivity(templateCut )
                        }

                        // On failure the dialog is only hidden, and no screen is opened.
                        override fun onExtractFrameFailure(msg: String) {
                            context.dismissLoading()
                        }

                        override fun onExtractFrameProgress(progress: Int) {
                        }

                    }
                )
            }
        }
    }

}
