/*
 * Builds a GIF from a list of frame image files while aiming at a size limit, with Gifski as the
 * encoder. makeGif reads the dimensions of the existing GIF at gifPath. From limitSize it derives
 * either an encoder quality (keepSize) or a smaller output size. Then, on an IO thread, it
 * decodes, scales, optionally watermarks and feeds each frame, emitting percent progress. Results
 * reach the listener on the main thread. The encoder, save path and watermark are local variables
 * shared by the work block and the callbacks, and the encoder is finished on both the complete and
 * the error path.
 */
package com.peltator.gif.mvp.model

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.provider.MediaStore

import com.quarivik.gifski.Gifski
import com.quarivik.gifski.GifskiSettings
import com.common.component.base.BaseApplication
import com.common.component.utils.BitmapUtils
import com.common.component.utils.FileUtils
import com.common.component.utils.MyBitmapFactory
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.bean.GifLoop
import com.peltator.gif.bean.PlayMode
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.interfaces.OnMakeGifListener

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.nio.ByteBuffer

import kotlin.math.min
import kotlin.math.sqrt

import pl.droidsonroids.gif.GifDecoder
import pl.droidsonroids.gif.InputSource

/**
 * 二合一即生成GIF的同时进行压缩操作
 */
class GifCompressModel {

    /**
     * Returns null without starting work when gifConfig is null or has no frames. Otherwise it
     * returns the subscription, so the caller can dispose it.
     */
    fun makeGif(activity: Activity?, limitSize: Float, gifPath: String, gifConfig: GifConfig?, onMakeGifListener: OnMakeGifListener?,
                gifLoop: GifLoop = GifLoop.INFINITY, remake: Boolean = false, keepSize: Boolean = false): Disposable? {
        if (gifConfig == null) return null
        val period = gifConfig.period
        val playMode = gifConfig.playMode
        if (gifConfig.listPath.isEmpty()) return null
        val imageList = when (playMode) {
            PlayMode.BACKWARD -> {
                // Reverses gifConfig.listPath in place, so the caller's config keeps the reversed
                // order afterwards.
                gifConfig.listPath.apply { reverse() }
            }
            PlayMode.TWO_WAY -> fixTwoWayImageList(gifConfig.listPath)
            else -> gifConfig.listPath
        }

        var gifski: Gifski? = null
        var gifQuality = 100
        var width = 0
        var height = 0
        var savePath = ""
        var bitmap: Bitmap? = null
        var watermark: Bitmap? = null
        var watermarkHasScaled = false
        return Observable.create<Int> {
            val uri = if (FileUtils.isContentUriPath(gifPath)) {
                Uri.parse(gifPath)
            } else {
                Uri.fromFile(File(gifPath))
            }
            val gifDecoder = GifDecoder(InputSource.UriSource(GifApplication.context.contentResolver, uri))
            val originalWidth = gifDecoder.width
            val originalHeight = gifDecoder.height
            // The limit is multiplied by 1024 and compared with File.length() bytes, so limitSize
            // is read as kilobytes.
            val targetSize = limitSize * 1024

            if (keepSize) {  // 保持原图片尺寸
                // Quality falls as pixel count times frame count rises. Limit 1024 gives target
                // 1048576. For 100x100 with 10 frames, a is about 77.1, so quality is 100. For
                // 500x500 with 20 frames, a is about 0.07, so quality is 50, the floor.
                val a = targetSize * 7.5 / (originalWidth * originalHeight * imageList.size) - 1.5
                gifQuality = if (a <= 0.5) {
                    50
                } else {
                    (min(1.0, a) * 100).toInt()
                }
                width = originalWidth
                height = originalHeight
            } else {
                // For content URIs the file path is looked up through the DATA column. Any other
                // scheme, or an empty cursor, yields 0, which ends in an error below.
                val gifSize: Long = when (uri.scheme) {
                    "content" -> {
                        BaseApplication.getApplication().contentResolver.query(uri, null, null, null, null)
                                ?.let {
                                    if (it.moveToFirst()) {
                                        val columnIndex = it.getColumnIndex(MediaStore.Images.Media.DATA)
                                        val path = it.getString(columnIndex)
                                        val file = File(path)
                                        file.length()
                                    } else 0L
                                } ?: 0L
                    }
                    "file" -> {
                        val file = File(uri.path)
                        file.length()
                    }
                    else -> 0L
                }
                if (gifSize == 0L) {
                    it.onError(IllegalStateException("gif size is 0"))
                    return@create
                }
                // Scaling both sides by sqrt(s) scales the area by s, which is 0.8 of the
                // target-to-source size ratio. A 4096 KB GIF with a 1024 KB limit gives s = 0.2,
                // so 800x600 becomes 357x268. A source smaller than the limit gets enlarged.
                val a = targetSize.toDouble() / gifSize
                val s = a * 0.8
                width = (originalWidth * sqrt(s)).toInt()
                height = (originalHeight * sqrt(s)).toInt()
            }
            imageList.forEachIndexed { index, path ->
                // 解码失败的帧直接跳过
                val decoded = MyBitmapFactory.decodeOriginalFile(path) ?: return@forEachIndexed
                bitmap = decoded
                bitmap?.let {
                    val bmWidth = it.width
                    val bmHeight = it.height
                    // Each axis is scaled on its own to the computed size, so a frame whose aspect
                    // ratio differs from the source GIF is stretched.
                    val scaleWidth = width.toFloat() / bmWidth.toFloat()
                    val scaleHeight = height.toFloat() / bmHeight.toFloat()
                    val matrix = Matrix()
                    matrix.postScale(scaleWidth, scaleHeight)
                    // 得到新的图片
                    bitmap = Bitmap.createBitmap(it, 0, 0, bmWidth, bmHeight, matrix, true)
                }
                // The encoder is created only on the first frame that decodes, because its
                // settings and the file name need the final width and height. A size that rounded
                // down to zero stops the work with an error instead.
                if (gifski == null) {
                    if (width <= 0 || height <= 0) {
                        it.onError(IllegalStateException("invalid gif size"))
                        return@create
                    }
                    savePath = "${GifConstants.DIR_GIF}${System.currentTimeMillis()}_${width}x${height}.gif"
                    try {
                        // 查看gif保存的目录是否存在，不存在则生成
                        if (!File(GifConstants.DIR_GIF).exists()) {
                            File(GifConstants.DIR_GIF).mkdirs()
                        }
                        val settings = GifskiSettings()
                        settings.width = width
                        settings.height = height
                        settings.quality = gifQuality.toByte()
                        settings.repeat = gifLoop.loopCount().toChar()
                        gifski = Gifski(settings)
                        gifski?.setSavePath(savePath)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        it.onError(e)
                        return@create
                    }
                }
                if (!remake && !GifApplication.commonService.isVip) {  // remake 表示压缩过，第二次压， // 如果不是vip用户，添加水印
                    if (watermark == null) {
                        watermark = BitmapFactory.decodeResource(activity?.resources, R.mipmap.watermark)
                    }
                    watermark?.let {  // 生成水印的bitmap
                        // Scales only when the mark is wider than a quarter of the output. With
                        // output width 400, a 200 pixel mark gets scale 0.5 and becomes 100
                        // pixels. The flag keeps later frames from scaling it again.
                        if (!watermarkHasScaled && it.width > width / 4f) {  // 只缩放一次就行
                            val scale = width / 4f / it.width  // 缩放到总宽度的四分之一
                            watermark = BitmapUtils.scale(it, scale)
                            watermarkHasScaled = true
                        }
                    }
                    // 添加水印
                    watermark?.let {
                        bitmap = BitmapUtils.createWaterMarkRightBottom(activity, bitmap!!, it, width, height)
                    }
                }
                bitmap?.apply {
                    // Copies the frame's raw pixels into a byte array for Gifski. The timestamp
                    // for index n is n*period/1000.0, so index 3 with period 100 gives 0.3.
                    // Skipped frames leave a gap, because each frame keeps its original index.
                    val buffer = ByteBuffer.allocate(byteCount)
                    copyPixelsToBuffer(buffer)
                    val byteArray: ByteArray = buffer.array()
                    gifski?.addFrameRGBA(index, this.width, this.height, byteArray, index * period / 1000.0)
                    recycle()
                }
                // Progress is an integer percent: the third of eight frames reports 37, which the
                // listener receives as 0.37. Frames that fail to decode report nothing.
                it.onNext((index + 1) * 100 / imageList.size)
            }
            it.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext { progress ->
            onMakeGifListener?.onProgress(progress.toFloat() / 100)
        }.doOnComplete {
            onMakeGifListener?.onProgress(1f)
            // The encoder is finished before the listener receives savePath.
            gifski?.Finish()
            gifski = null
            onMakeGifListener?.onMakeGifSucceed(savePath)
        }.doOnError {
            gifski?.Finish()
            gifski = null
            onMakeGifListener?.onMakeGifFail()
        }.subscribe()
    }

    /**
     * 修正两次回放的List
     */
    private fun fixTwoWayImageList(imageList: ArrayList<String>): ArrayList<String> {
        // Builds a forward-then-back list without repeating the end frames. For example, [a,b,c]
        // becomes [a,b,c,c,b,a], and removing index 3 and then index 4 leaves [a,b,c,b]. A
        // two-item list comes back as the original [a,b], and a single frame is returned as is.
        val size = imageList.size
        if (size == 1) return imageList
        val result = ArrayList<String>()
        result.addAll(imageList)
        result.addAll(result.reversed())
        result.removeAt(size)
        result.removeAt(size * 2 - 2)
        return result
    }
}
