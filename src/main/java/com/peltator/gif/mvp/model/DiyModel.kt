/*
 * Builds a GIF from a list of image file paths. make decodes each file on an IO thread. The first
 * decodable image sets the encoder size and creates a Gifski encoder. Every frame is then scaled
 * to that size, watermarked for non-VIP users, and fed in as pixels with a timestamp taken from
 * speed. Per-frame percentages become fractions on the main thread, and on completion or error the
 * encoder is finished, cleared and the listener told. getTexts is a separate request that hands
 * text entries to a callback only when the response code is 0.
 */
package com.peltator.gif.mvp.model

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.quarivik.gifski.Gifski
import com.quarivik.gifski.GifskiSettings
import com.common.component.utils.BitmapUtils
import com.common.component.utils.MyBitmapFactory
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.diy.bean.Re
import com.peltator.gif.retrofit.DiyTextService
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.nio.ByteBuffer
import jp.co.cyberagent.android.gpuimage.GPUImage
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DiyModel {

    /**
     * Null between runs; make creates it from the first decoded frame, and both the completion and
     * error handlers finish it and set it back to null, so the next run sizes a new one.
     */
    var encoder: Gifski? = null

    /**
     * Runs the request on an IO thread and handles the reply on the main thread; block is called
     * only for code 0, and errors are only logged, so the caller gets no call in those other
     * cases.
     */
    fun getTexts(block:(List<Re>)->Unit){
        val retrofit = Retrofit.Builder()
                .baseUrl("http://api.example")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        val service: DiyTextService = retrofit.create(DiyTextService::class.java)
        service.getDiyTexts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            if (it.code == 0 ){
                                block(it.res)
                            }
                        },
                        {
                            Log.e("lei", it.toString())
                        }
                )
    }

    /**
     * Returns null without starting work for an empty list, otherwise the subscription of the
     * running job; with 4 images that all decode, onNext sees 25, 50, 75, 100 and the listener
     * gets 0.25 up to 1.0.
     */
    @SuppressLint("CheckResult")
    fun make(listImg: ArrayList<String>, speed: Int, onMakeListener: OnMakeListener?): Disposable? {

        if (listImg.isEmpty()) {
            return null
        }
        // Captured by both the emitter lambda and the callbacks: size and savePath are fixed by
        // the first decoded frame, and the watermark is decoded once and reused for every frame.
        var encoderWidth = 0
        var encoderHeight = 0
        var img: Bitmap? = null
        var savePath = ""
        var watermark: Bitmap? = null

        val ms1 = System.currentTimeMillis()
        return Observable.create<Int> { emitter: ObservableEmitter<Int> ->
            GPUImage(GifApplication.context)
            listImg.forEachIndexed { index, s ->
                img = MyBitmapFactory.decodeOriginalFile(s)
                // A file that fails to decode is skipped with no progress emitted, but its index
                // still counts in the frame timestamp and the percentage of later frames.
                img?.let { bitmap ->
                    if (encoder == null) {
                        //计算编码的宽高
                        calculateEncoderSize(bitmap).let {
                            encoderWidth = it.first
                            encoderHeight = it.second
                        }
                        // Sizing can round to zero, e.g. a 1 x 3000 image gives proportion 3000,
                        // width 1 and height 3000, clamped to 960, then width 960 / 3000 = 0.32,
                        // which truncates to 0.
                        if (encoderWidth <= 0 || encoderHeight <= 0) {
                            emitter.onError(IllegalStateException("encoder size is zero"))
                            return@create
                        }
                        //生成编码文件地址
                        savePath = createSavePath(encoderWidth, encoderHeight)
                        //配置编码
                        encoder = configEncoder(encoderWidth, encoderHeight, savePath)
                        // configEncoder turns any construction exception into null, which ends the
                        // run here as an error.
                        if (encoder == null) {
                            emitter.onError(IllegalStateException("encoder not created"))
                            return@create
                        }
                    }
                    // Each axis is scaled separately to the encoder size, so 1920 x 1080 into 960
                    // x 540 uses 0.5 and 0.5, while a frame of another aspect ratio is stretched.
                    img = BitmapUtils.scale(bitmap, encoderWidth.toFloat() / bitmap.width, encoderHeight.toFloat() / bitmap.height)
                    if (!GifApplication.commonService.isVip) {
                        if (watermark == null) {
                            watermark = decodeWatermark(encoderWidth)
                        }
                        img = BitmapUtils.createWaterMarkRightBottom(GifApplication.context, img!!, watermark!!, encoderWidth, encoderHeight)
                    }
                    // feedEncoder recycles the frame after copying its pixels.
                    img?.let { frame -> encoder?.let { feedEncoder(it, frame, index, speed) } }
                    // Integer percent of the whole list, e.g. index 0 of 3 gives 33.
                    emitter.onNext((index + 1) * 100 / listImg.size)
                }
            }
            emitter.onComplete()

        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Converts the 0 to 100 percent into the 0 to 1 fraction the listener takes.
                onMakeListener?.onProgress(it / 100f)
            }
            .doOnComplete {
                onMakeListener?.onProgress(1.0f)
                Log.e("----", "生成耗时 " + (System.currentTimeMillis() - ms1))
                // The encoder is finished before savePath is reported, so the listener only learns
                // the path once the encoder is done.
                encoder?.let {
                    releaseEncoder(it)
                    encoder = null
                }
                onMakeListener?.onMakeSucceed(savePath)
            }
            .doOnError {
                encoder?.let {
                    releaseEncoder(it)
                    encoder = null
                }
                onMakeListener?.onMakeFail()
            }
            .subscribe()
    }

    /**
     * 计算 最终编码的宽高
     */
    fun calculateEncoderSize(bitmap: Bitmap): Pair<Int, Int> {
        // Caps width at 960 and keeps the aspect ratio, then caps height at 960: 2000 x 1000 gives
        // 960 x 480, while 1000 x 2000 gives 960 x 1920, clamped to 480 x 960.
        val proportion = bitmap.height / bitmap.width.toFloat()//高的比例
        var encoderWidth = 960.coerceAtMost(bitmap.width)//最终的width
        var encoderHeight = (encoderWidth * proportion).toInt()
        if (encoderHeight >= 960) {
            encoderHeight = 960
            encoderWidth = (encoderHeight / proportion).toInt()
        }
        return encoderWidth to encoderHeight
    }

    /**
     * 生成编码文件地址
     */
    fun createSavePath(encoderWidth: Int, encoderHeight: Int): String {
        // The name joins the GIF directory, the current time and the size, e.g. a 960 x 480
        // encoder yields a name ending in _960x480.gif; only the directory is created here, not
        // the file.
        val fileName = "${GifConstants.DIR_GIF}${System.currentTimeMillis()}_${encoderWidth}x${encoderHeight}.gif"
        if (!File(GifConstants.DIR_GIF).exists()) {
            File(GifConstants.DIR_GIF).mkdirs()
        }
        return fileName
    }

    /**
     * 配置编码
     */
    fun configEncoder(encoderWidth: Int, encoderHeight: Int, savePath: String): Gifski? {
        return try {
            Gifski(GifskiSettings().also {
                it.width = encoderWidth
                it.height = encoderHeight
                it.repeat = '\u0000'
            }).also {
                it.setSavePath(savePath)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 添加帧
     */
    fun feedEncoder(encoder: Gifski, bitmap: Bitmap, index: Int, speed: Int) {
        // The buffer holds exactly the bitmap's bytes, and its backing array is handed to the
        // encoder without a copy.
        val buffer = ByteBuffer.allocate(bitmap.byteCount)
        bitmap.copyPixelsToBuffer(buffer)
        val byteArray = buffer.array()
        // The timestamp in seconds treats speed as milliseconds per frame: index 3 at speed 100
        // gives 0.3.
        encoder.addFrameRGBA(index, bitmap.width, bitmap.height, byteArray, (index * speed) / 1000.0)
        //回收资源
        bitmap.recycle()
    }

    /**
     * 释放编码器
     */
    fun releaseEncoder(encoder: Gifski) {
        // Called once per run after the last frame or on error; make clears its field right after.
        encoder.Finish()
    }

    /**
     * Shrinks the watermark to at most a quarter of the encoder width, e.g. width 960 allows 240,
     * so a 480-wide image is scaled by 0.5; narrower ones are kept as decoded.
     */
    fun decodeWatermark(newWidth: Int): Bitmap {
        var bitmap = BitmapFactory.decodeResource(GifApplication.context.resources, R.mipmap.watermark)
        if (bitmap.width > newWidth / 4f) {
            val scaleProportion = newWidth / 4f / bitmap.width
            bitmap = BitmapUtils.scale(bitmap, scaleProportion)
        }
        return bitmap
    }
}
