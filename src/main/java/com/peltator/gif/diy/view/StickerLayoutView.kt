/*
 * Builds a DIY picture on a StickerView from a body image in an ImageView, a random text sticker
 * and a face sticker fitted into the body's face frame. generateNewBody picks a random body and
 * shows it. After a short delay generateFaceAndText maps the body's face start point into view
 * coordinates with calBodyLocation, then adds the text and face stickers. The mapped point and
 * scale are kept in currentBody.faceLocation, which calNewFaceLocation reads: left and top hold a
 * position and right holds a scale. covertToRestoreModel later writes the body, a cover image and
 * the stickers to files.
 */
package com.peltator.gif.diy.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.common.component.utils.BitmapUtils
import com.common.component.utils.GlideUtils
import com.orhanobut.logger.Logger
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.diy.CutImageHandler
import com.peltator.gif.diy.bean.Outline
import com.peltator.gif.diy.cache.BodyBeanCache
import com.peltator.gif.diy.cache.BodyMemoryCache
import com.peltator.gif.diy.cache.DiyTextCache
import com.peltator.gif.diy.cache.FaceMemoryCache
import com.peltator.gif.diy.restore.RestoreModel
import com.peltator.gif.diy.restore.SaveSticker
import com.xiaopo.flying.sticker.DrawableSticker
import com.xiaopo.flying.sticker.Sticker
import com.xiaopo.flying.sticker.StickerView
import com.xiaopo.flying.sticker.TextSticker

/**
 * 脸型位置根据边框Location计算
 * */
class StickerLayoutView(val sticker_layout: StickerView, val default_text_bg: View,
                        val iv_body: ImageView,val cut_layout: ConstraintLayout) {
    /**
     * The sticker treated as the face. It must already be assigned before either changeFaceSticker
     * overload runs, because both remove it first.
     */
    lateinit var faceView:DrawableSticker
    /**
     * The last random text chosen by addTextSticker. Every text sticker is saved with this one
     * string.
     */
    var defautlTextStr:String = ""
    var bodyNetUrl = ""
    /**
     * Assigned only in generateNewBody. covertToRestoreModel checks isInitialized on it to tell
     * whether a body exists yet.
     */
    lateinit var bodyBitmap:Bitmap
    lateinit var currentBody: Outline
    fun addTextSticker(){
        // Posted so that default_text_bg has been laid out and its x, y, width and height are real
        // values when they are used to place the text sticker.
        default_text_bg.post {
            val sticker = TextSticker(sticker_layout.context)
            defautlTextStr = DiyTextCache.getRandomText()!!
            sticker.setText(defautlTextStr).setTextColor(Color.BLACK).resizeText()
            sticker.setRecover(true)
            sticker_layout.addDiyTextSticker(sticker,default_text_bg.x,default_text_bg.y,
                    default_text_bg.width.toFloat(),default_text_bg.height.toFloat())
            sticker_layout.showIcons(false)
        }


    }


    /**
     * Recomputes the face location from the ImageView's current matrix before sizing the new face,
     * so the face follows the body that is shown now.
     */
    fun changeFaceSticker(resource:Drawable){
        sticker_layout.remove(faceView)
        faceView = DrawableSticker(resource)
        calBodyLocation(currentBody,iv_body)
        val f = calNewFaceLocation(resource)
        sticker_layout.addDiySticker(faceView,f)
    }
    fun addSticker(resource:Drawable) {
        val sticker = DrawableSticker(resource)
        sticker_layout.addSticker(sticker)
    }

    /**
     * Rebuilds the face sticker from its own drawable without recomputing the body location, which
     * puts it back at the stored faceLocation.
     */
    fun changeFaceSticker(){
        sticker_layout.remove(faceView)
        faceView = DrawableSticker(faceView.drawable)
        val drawable = faceView.drawable
        val f = calNewFaceLocation(drawable)
        sticker_layout.addDiySticker(faceView,f)
    }

    fun addFaceSticker(resource: Drawable){
        faceView = DrawableSticker(resource)
        val f = calNewFaceLocation(resource)
        Logger.d(f)
        sticker_layout.addDiySticker(faceView,f)
        Logger.d(faceView.matrix)
    }

    /**
     * Fits the drawable inside the face frame, whose size is frame_width and frame_height times
     * the scale in faceLocation.right, keeping its aspect ratio and centring it on the roomier
     * axis. For example, a 200x100 frame at scale 1.5 gives 300x150. A 100x100 face then gives
     * ratios 3 and 1.5, so height limits it, the left offset is (300 - 150) / 2 = 75, and the
     * result is RectF(x + 75, y, 1.5, 0) with the chosen ratio in right.
     */
    private fun calNewFaceLocation(resource:Drawable):RectF{
        val bitmap = resource
        val width = bitmap.intrinsicWidth
        val height = bitmap.intrinsicHeight
        //计算图片缩放比例
        val width_top = currentBody.frame_width * currentBody.faceLocation.right
        val height_top = currentBody.frame_height * currentBody.faceLocation.right


        val newWidth:Float = width_top / width
        val newHeight:Float = height_top / height

        var left = 0f
        var top = 0f

       lateinit var resultRectf:RectF
        // A larger width ratio means height is the limit, so the smaller ratio is used and the
        // spare width is split on both sides. Otherwise the spare height is split above and below.
        if (newWidth > newHeight) {
            //以高度为准
            left = (width_top - (newHeight * width)) / 2
            resultRectf = RectF(currentBody.faceLocation.left+left,currentBody.faceLocation.top+top,newHeight,0f)

        } else {
            left = 0f
            top = (height_top - (newWidth * height)) / 2
            resultRectf = RectF(currentBody.faceLocation.left+left,currentBody.faceLocation.top+top,newWidth,0f)

        }

        return resultRectf
    }

    fun generateNewBody(iv_body: ImageView,loadFinish:()->Unit){
        // Clears every sticker first. currentBody must be cached under the same random url, or the
        // !! throws. The Glide failure callback is empty, so loadFinish is not called when loading
        // fails.
        sticker_layout.removeAllStickers()
        val bitmap = BodyMemoryCache.randomBitmap()
        bodyNetUrl = BodyMemoryCache.randomUrl
        currentBody = BodyBeanCache.getCache(BodyMemoryCache.randomUrl)!!
        if(bitmap != null){
            bodyBitmap = bitmap
            iv_body.setImageBitmap(bodyBitmap)
            generateFaceAndText(iv_body){
                loadFinish()
            }

        }else{
            GlideUtils.loadImageBackBitmap(sticker_layout.context,BodyMemoryCache.randomUrl,iv_body,{
                bodyBitmap = it
                iv_body.setImageBitmap(bodyBitmap)
                generateFaceAndText(iv_body){
                    loadFinish()
                }
            },{

            })
        }


    }

    private fun generateFaceAndText(iv_body:ImageView,loadFun:()->Unit){
        // The 100 ms delay gives the ImageView time to lay out the new bitmap so that imageMatrix
        // is current. The body location is computed before the face sticker is placed from it.
        iv_body.postDelayed({
            calBodyLocation(currentBody,iv_body)
            addTextSticker()
            changeFaceSticker(BitmapDrawable(iv_body.context.resources,FaceMemoryCache.randomBitmap()))
            loadFun()

        },100)
    }
    /**
     * Maps start_x and start_y from bitmap pixels to view coordinates. For example, a start of
     * 40,60 with scale 2 and translation 10,0 gives 90,120. The X scale is used for both axes and
     * is stored in right. currentBody is then written back to BodyBeanCache.
     */
    fun calBodyLocation(diyBody:Outline,iv_body:ImageView){
        val f = FloatArray(9)
        iv_body.imageMatrix.getValues(f) //将 Matrix 中的 9 个数字拷贝到 float[]数组中
        Logger.d(iv_body.width)
        Logger.d(iv_body.height)
        val scal = f[Matrix.MSCALE_X] //获取 X 轴缩放比例
        val trans_x = f[Matrix.MTRANS_X] //获取水平移动单位
        val trans_y = f[Matrix.MTRANS_Y] //获取垂直移动单位
        val faceRectf = RectF(diyBody.start_x * scal + trans_x, diyBody.start_y * scal + trans_y, scal, 0f)
        currentBody.faceLocation = faceRectf
        BodyBeanCache.putCache(currentBody)
    }

    fun covertToRestoreModel():RestoreModel?{
        // With no body loaded there is nothing to restore, so no files are written.
        if(!::bodyBitmap.isInitialized){
            return null
        }
        val bodyPath: String? =
            BitmapUtils.saveBitmap(bodyBitmap, GifConstants.DIR_DIY, System.currentTimeMillis().toString() + "body.jpg")
        // Icons are hidden before cut_layout is captured so that sticker handles do not show in
        // the cover image.
        showIcons(false)
        val coverSrc = CutImageHandler.saveViewToDir(cut_layout) //保存点的图片
        val stickers = sticker_layout.stickers
        val listSticker = arrayListOf<SaveSticker>()
        for(ste in stickers){
            // A GradientDrawable marks a text sticker, which is saved as its text rather than as
            // an image.
            if(ste.drawable is GradientDrawable){
                listSticker.add(SaveSticker("text",ste.matrix,false,defautlTextStr))
            }else{
                try {
                    ste.drawable?.let {
                        val bitmap = drawableToBitmap(it)
                        bitmap?.let {
                            //保存一份贴纸图片
                            val bitmapPath = BitmapUtils.saveBitmap(bitmap,GifConstants.DIR_DIY, System.currentTimeMillis().toString() + "_" + listSticker.size + "sticker.png",Bitmap.CompressFormat.PNG)
                            // File names carry a timestamp and the current list size so that
                            // stickers saved in the same millisecond do not collide. The face is
                            // flagged true so a restore can tell it apart.
                            if((ste as DrawableSticker) == faceView){
                                bitmapPath?.let {
                                    listSticker.add(SaveSticker(bitmapPath,ste.matrix,true))
                                }
                            }else{
                                bitmapPath?.let{
                                    listSticker.add(SaveSticker(bitmapPath,ste.matrix,false))
                                }
                            }
                        }
                    }
                } catch (e: Exception) {

                    // An exception only skips this sticker; the rest are still saved.
                    Logger.d(e)
                }

            }
        }
        Logger.d(bodyNetUrl)
        var model:RestoreModel? = null
        // A model is built only when both the cover and the body file were written; otherwise the
        // method returns null.
        coverSrc?.let {
            bodyPath?.let { path ->
                model = RestoreModel(bodyNetUrl,path,"",coverSrc,listSticker)
            }
        }
        return model
    }

    fun showIcons(show:Boolean){
        sticker_layout.showIcons(show)
    }

    private fun getBitmapGradient(drawable: GradientDrawable): Bitmap {
         val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth,drawable.intrinsicHeight,Bitmap.Config.ARGB_8888)
         val canvas = Canvas(bitmap)
         drawable.setBounds(0,0,canvas.width,canvas.height)
         drawable.draw(canvas)
         return bitmap
    }

    private fun drawableToBitmap(drawable: Drawable):Bitmap?{
        val bitmap:Bitmap
        val w = drawable.intrinsicWidth
        val h = drawable.intrinsicHeight
        // Opaque drawables use RGB_565, which takes half the memory and has no alpha. All others
        // use ARGB_8888 to keep transparency.
        val config = if(drawable.opacity != PixelFormat.OPAQUE){Bitmap.Config.ARGB_8888}else{Bitmap.Config.RGB_565}
        bitmap = Bitmap.createBitmap(w,h,config)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0,0,w,h)
        drawable.draw(canvas)
        return bitmap
    }

}
