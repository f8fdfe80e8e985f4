package com.common.component.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.common.component.base.BaseApplication
import java.io.File
import kotlin.math.min

object MyBitmapFactory {



    /**
     * Uses the screen width and height from UiUtils as the bounds.
     */
    @JvmStatic
    fun decodeFile(pathName:String):Bitmap?{
       return decodeFile(pathName,UiUtils.getScreenWidth(BaseApplication.application),UiUtils.getScreenHeight(
            BaseApplication.application))
    }

    fun decodeFile(pathName:String,maxWidth:Int,maxHeight:Int):Bitmap?{
        val bitmapOptions = BitmapFactory.Options()

        val parcelFileDescriptor: ParcelFileDescriptor? = try {
            BaseApplication.application.contentResolver.
            run { if(FileUtils.isContentUriPath(pathName)) openFileDescriptor(Uri.parse(pathName), "r") else openFileDescriptor(Uri.fromFile(File(pathName)), "r") }
        }catch (e:Exception){
            return null
        }

        if(parcelFileDescriptor == null) return null
        // inJustDecodeBounds为true表示只读取图片的宽高，不为像素分配内存
        bitmapOptions.inJustDecodeBounds = true
        // This first decode only fills outWidth and outHeight; the same descriptor is decoded
        // again below with pixels, and use closes it afterwards.
        BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.fileDescriptor,null,bitmapOptions)

        // 获取这个图片的宽和高，像素为单位 即图片大小为bitWidth*bitHeight
        val bitWidth: Int = bitmapOptions.outWidth
        val bitHeight: Int = bitmapOptions.outHeight
        // 这里要缩放到指定的宽高
        val without = min(maxWidth, bitWidth);
        val  height = min(maxHeight, bitHeight);
        // 初始化：inSampleSize=1表示不缩放
        var inSampleSize = 1;
        // 如果图片本身的高度或者宽度比目标大，则要进行缩放。不然不需要缩放，采用默认inSampleSize=1
        if (bitHeight > height || bitWidth > without) {
            val halfScreenHeight = bitHeight.toFloat() / height.toFloat();
            val halfScreenWidth = bitWidth.toFloat() / without.toFloat();
            // The smaller of the two ratios is rounded: a 4000x3000 image with bounds 1080x1920
            // gives width ratio 3.70 and height ratio 1.56, so inSampleSize is 2 and the decode is
            // about 2000x1500.
            inSampleSize = if (halfScreenHeight > halfScreenWidth) Math.round(halfScreenWidth) else Math.round(halfScreenHeight);
        }

        bitmapOptions.inSampleSize = inSampleSize;//设置缩放比例
        // inJustDecodeBounds设置false表示把图片读进内存中
        bitmapOptions.inJustDecodeBounds = false;
        return parcelFileDescriptor.use { BitmapFactory.decodeFileDescriptor(it.fileDescriptor,null,bitmapOptions) }
    }

    /**
     * Decodes at full resolution with default options, returning null if no descriptor opens or
     * decoding fails.
     */
    fun decodeOriginalFile(pathName:String):Bitmap?{
        val parcelFileDescriptor: ParcelFileDescriptor? = try {
            BaseApplication.application.contentResolver.
            run { if(FileUtils.isContentUriPath(pathName)) openFileDescriptor(Uri.parse(pathName), "r") else openFileDescriptor(Uri.fromFile(File(pathName)), "r") }
        }catch (e:Exception){
            return null
        }

        return parcelFileDescriptor?.use {
            BitmapFactory.decodeFileDescriptor(it.fileDescriptor,null,null)
        }
    }

}
