/*
 * Turns bitmaps into a GIF, and turns GIF files into per-frame image files for the puzzle screens.
 * makeGif scales each bitmap to a size fixed by the first one and may watermark it. It then feeds
 * the RGBA pixels to Gifski on an IO thread and reports progress on the main thread.
 * extractFrameFromGif reuses earlier results and sends each remaining GIF through extractQuickly,
 * which runs an FFmpeg command whose FrameExtractCallback reports the frames back.
 * filterGifDuration removes GIFs with many frames or short frame intervals, and the class holds no
 * fields, so each call's state lives in locals captured by its Rx chain.
 */
package com.peltator.gif.mvp.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Log

import com.quarivik.gifski.Gifski
import com.quarivik.gifski.GifskiSettings
import com.common.component.utils.BitmapUtils
import com.common.component.utils.FileUtils
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.GifLoop
import com.peltator.gif.bean.GifQuality
import com.peltator.gif.bean.TransferModelBean
import com.peltator.gif.constants.GifConstants.DIR_GIF
import com.peltator.gif.constants.GifConstants.DIR_PUZZLE_FRAME
import com.peltator.gif.constants.GifConstants.DIR_PUZZLE_SHOOT
import com.peltator.gif.ext.decodeGif
import com.peltator.gif.ffmpeg.FFmpegUtils

import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.nio.ByteBuffer
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicInteger

import kotlin.math.min

import pl.droidsonroids.gif.GifDrawable

class PuzzleModel {

    interface OnMakeGifListener {
        fun onProgress(progrees: Float)
        fun onMakeGifSucceed(path: String,tempPicPaths: ArrayList<String>)
        fun onMakeGifFail()
    }

    /**
     * Returns the subscription, and the work starts at once. fileName, gifski and the size are set
     * while handling the first bitmap and are read for every later frame and in the completion
     * handlers.
     */
    fun makeGif(bmpList: LinkedList<Bitmap>, period: Int, onMakeGifListener: OnMakeGifListener?): Disposable? {
        val tempPicPaths = ArrayList<String>()
        var fileName = ""
        var waterMark: Bitmap? = null
        var waterMarkScaled = false
        var width = 0
        var height = 0
        var gifski: Gifski? = null
        val current = System.currentTimeMillis()

        Log.e("----", "开始合成")
        return Observable.create<Int> {
            bmpList.forEachIndexed { index, _bitmap ->

                var bitmap: Bitmap? = _bitmap
                if (index == 0) {
                    bitmap?.let {
                        // Width is capped at 960 and height follows the aspect ratio; if that
                        // height reaches 960, height is capped instead. A 1080x1920 frame gives
                        // width 960 and height 1706, so height becomes 960 and width 960 / 1.777…
                        // = 540.
                        val aspectRatio = it.height.toFloat() / it.width.toFloat()
                        width = min(it.width, 960)
                        height = (width * aspectRatio).toInt()
                        if (height >= 960) {
                            height = 960
                            width = (height / aspectRatio).toInt()
                        }
                    }

                    // A null first bitmap leaves both sizes at 0, which ends the stream with an
                    // error here.
                    if (width <= 0 || height <= 0) {
                        it.onError(IllegalStateException("invalid gif size"))
                        return@create
                    }

                    // The output name carries a timestamp and the final size, and this name is
                    // what the listener receives on success.
                    fileName = "$DIR_GIF${System.currentTimeMillis()}_${width}x$height.gif"

                    try {
                        File(DIR_GIF).let {
                            if (!it.exists()) it.mkdirs()
                        }

                        gifski = Gifski(GifskiSettings().apply {
                            this.width = width
                            this.height = height
                            this.quality = GifQuality.SUPER_DEFINITION.quality().toByte()
                            this.repeat = GifLoop.INFINITY.loopCount().toChar()
                        })
                        gifski?.setSavePath(fileName)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        it.onError(e)
                        return@create
                    }
                }

                bitmap?.let {
                    // Each bitmap is scaled on each axis separately to the first frame's size, so
                    // a later bitmap of another aspect ratio is stretched to fit.
                    val wRatio = width.toFloat() / it.width.toFloat()
                    val hRatio = height.toFloat() / it.height.toFloat()
                    bitmap = BitmapUtils.scale(it, wRatio, hRatio)
                }

                //添加水印
                if (!GifApplication.commonService.isVip) {
                    // The watermark is decoded once per call. If it is wider than a quarter of the
                    // GIF width, it is scaled down once; with width 540 it ends up at most 135 px
                    // wide.
                    if (waterMark == null) {
                        waterMark = BitmapFactory.decodeResource(GifApplication.context.resources, R.mipmap.watermark)
                    }
                    waterMark?.let {
                        if (!waterMarkScaled && waterMark!!.width > width / 4f) {
                            waterMark = BitmapUtils.scale(it, width / 4f / it.width)
                            waterMarkScaled = true
                        }
                    }
                    waterMark?.let {
                        bitmap = BitmapUtils.createWaterMarkRightBottom(GifApplication.context, bitmap!!, it, width, height)
                    }
                }

                bitmap?.let {
                    // A PNG copy of each final frame is saved. A failed save just adds no path,
                    // and the collected paths go to the listener with the GIF.
                    val tempPicPath = BitmapUtils.saveBitmap(it, DIR_PUZZLE_SHOOT, "${System.currentTimeMillis()}.png")
                    tempPicPath?.let { tempPicPaths.add(tempPicPath) }

                    // The buffer is sized to byteCount so copyPixelsToBuffer fills it exactly, and
                    // its backing array becomes the pixel data handed to Gifski.
                    val buffer = ByteBuffer.allocate(bitmap!!.byteCount)
                    bitmap!!.copyPixelsToBuffer(buffer)
                    val pixels = buffer.array()

                    // The timestamp is in seconds: with period 100 ms, index 3 gives 300 / 1000.0
                    // = 0.3.
                    gifski?.addFrameRGBA(index, bitmap!!.width, bitmap!!.height, pixels, index * period / 1000.0)
                    bitmap?.recycle()
                }

                // Progress is an integer percent: with 3 bitmaps it goes 33, 66, 100.
                it.onNext((index + 1) * 100 / bmpList.size)
            }

            it.onComplete()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // Converted to a 0–1 fraction for the listener, on the main thread.
                    onMakeGifListener?.onProgress(it.toFloat() / 100f)
                }.doOnComplete {
                    onMakeGifListener?.onProgress(1f)
                    Log.e("----", "生成gif耗时 ${System.currentTimeMillis() - current}")
                    // Finish runs only after every frame was added; gifski is cleared so no later
                    // handler finishes it again.
                    gifski?.Finish()
                    gifski = null
                    onMakeGifListener?.onMakeGifSucceed(fileName, tempPicPaths)
                }.doOnError {
                    gifski?.Finish()
                    gifski = null
                    onMakeGifListener?.onMakeGifFail()
                }.subscribe()

    }

    /**
     * Only paths ending in .gif or .GIF are handled. Empty cases are reported synchronously with a
     * null return; otherwise the listener fires on the main thread once every remaining GIF has
     * produced a result.
     */
    fun extractFrameFromGif(transferModelList: ArrayList<TransferModelBean>,pictureList: ArrayList<String>, onExtractFrameListener: OnExtractFrameListener?): Disposable? {
        val list = pictureList.filter { it.endsWith(".gif") || it.endsWith(".GIF") }.toCollection(ArrayList())
        if (list.isEmpty()){
            onExtractFrameListener?.onExtractFrameSuccess(arrayListOf())
            return null
        }

        val gifTransferModelList = ArrayList<TransferModelBean>()
        // Earlier results whose gifPath is still selected are reused and removed from list, so
        // only new GIFs are extracted. Reused beans come first in the output, and new ones follow
        // in the order they finish.
        if (transferModelList.isNotEmpty()){
            transferModelList.forEach {
                if (list.contains(it.gifPath)){
                    gifTransferModelList.add(it)
                    list.remove(it.gifPath)
                }
            }
        }

        if (list.isEmpty()){
            onExtractFrameListener?.onExtractFrameSuccess(gifTransferModelList)
            return null
        }

        val processed = AtomicInteger(0)

        // Each inner observable emits one bean and never completes, so the end is detected by
        // counting results against list.size rather than by onComplete.
        return Observable.fromIterable(list)
                .flatMap {
                    //创建分支
                    Observable.create<TransferModelBean> { emitter ->
                        extractQuickly(decodeGif(it), it,list.indexOf(it),object : OnQuicklyExtractListener{
                            override fun onQuicklyExtractSuccess(transferModel: TransferModelBean) {
                                emitter.onNext(transferModel)
                            }

                        })
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // Beans without a gifPath are left out but still counted, so such a GIF does
                    // not hold back the final callback.
                    if(!it.gifPath.isNullOrEmpty()){
                        gifTransferModelList.add(it)
                    }

                    //当前数
                    val current = processed.incrementAndGet()

                    if (current == list.size){
                        onExtractFrameListener?.onExtractFrameSuccess(gifTransferModelList)
                    }
                }.doOnError {
                    onExtractFrameListener?.onExtractFrameFailure("Gif读取失败")
                }.subscribe()
    }

    interface OnExtractFrameListener {
        fun onExtractFrameSuccess(transferModelList: ArrayList<TransferModelBean>)
        fun onExtractFrameFailure(msg: String)
    }

    /**
     * Decodes every frame with seekToFrameAndGet and saves each as a JPEG in DIR_PUZZLE_FRAME,
     * returning the paths with the average frame delay; with no frames or no duration it returns a
     * default bean.
     */
    private fun extract(gifDrawable: GifDrawable, gifPath: String,gifIndex : Int): TransferModelBean {

        var frameFile = DIR_PUZZLE_FRAME
        val frameFileDir = File(frameFile)
        if (!frameFileDir.exists()) {
            frameFileDir.mkdirs()
        }

        val duration = gifDrawable.duration
        val frameCount = gifDrawable.numberOfFrames

        return if (frameCount > 0 && duration > 0) {
            val picPaths = ArrayList<String>()
            (0 until frameCount).forEach {
                val t1 = System.currentTimeMillis()
                val frame = gifDrawable.seekToFrameAndGet(it)
                Log.e("------", "get frame $it ${System.currentTimeMillis() - t1}")
                val t2 = System.currentTimeMillis()
                BitmapUtils.saveBitmap(frame, frameFile, "${System.currentTimeMillis()}_puzzle$gifIndex.jpeg")?.let { path ->
                    Log.e("------", "save frame $it ${System.currentTimeMillis() - t2}")
                    picPaths.add(path)
                }
            }
            TransferModelBean(picPaths, duration / frameCount,gifPath,duration)
        } else TransferModelBean()
    }

    /**
     * Paths returned by filerGif are removed from pictureList itself. That same list goes to the
     * listener once all size GIFs have been checked, and non-GIF entries stay untouched.
     */
    fun filterGifDuration(pictureList: ArrayList<String>,onExtractFrameListener: OnFilterGifListener?): Disposable? {
        //过滤
        var list = pictureList.filter { it.endsWith(".gif") || it.endsWith(".GIF") }.toCollection(ArrayList())
        val size = list.size

        if (list.isEmpty()){
            onExtractFrameListener?.onFilterGifSuccess(list)
            return null
        }

        val count = AtomicInteger(0)

        return Observable.fromIterable(list)
                .flatMap {
                    //创建分支
                    Observable.create<String> { emitter ->
                        emitter.onNext(filerGif(it))
                    }.subscribeOn(Schedulers.io())
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    if (!TextUtils.isEmpty(it)){
                        pictureList.remove(it)
                    }

                    count.getAndAdd(1)

                    if ( count.get() == size){
                        onExtractFrameListener?.onFilterGifSuccess(pictureList)
                    }
                }.doOnError {
                    onExtractFrameListener?.onFilterGifFailure("Gif读取失败")
                }.subscribe()
    }

    interface OnFilterGifListener {
        fun onFilterGifSuccess(paths: ArrayList<String>)
        fun onFilterGifFailure(msg: String)
    }

     /**
      * Returns gifPath when the GIF has at least 400 frames or an average interval under 100 ms,
      * else an empty string. 50 frames over 4000 ms give 80 ms and return the path, while 30
      * frames over 6000 ms give 200 ms and return "". A GIF that fails to decode, or has 0 frames
      * (the integer division throws and is caught), also returns "".
      */
     private fun filerGif(gifPath : String): String {
        return try {
            val gifDrawable = decodeGif(gifPath)
            if (gifDrawable == null){
                ""
            }else {
                val duration = gifDrawable.duration
                val frameCount = gifDrawable.numberOfFrames
                // Kept (returned) only when there are many frames or the frame interval is short
                if (frameCount >= 400 || duration / frameCount < 100){
                    // A returned path is the one filterGifDuration removes from the caller's list.
                    gifPath
                } else {
                    ""
                }
            }
        }catch (e : Exception){
            ""
        }
    }

    /**
     * Reports through the listener instead of returning. It fires at once with an empty bean when
     * the GIF is null or lacks duration or frames, and otherwise fires later from
     * FrameExtractCallback when FFmpeg finishes.
     */
    private fun extractQuickly(gifDrawable: GifDrawable?, gifPath: String, gifIndex : Int, onQuicklyExtractListener : OnQuicklyExtractListener){
        if (gifDrawable == null){
            onQuicklyExtractListener.onQuicklyExtractSuccess(TransferModelBean())
            return
        }

        val duration = gifDrawable.duration
        val frameCount = gifDrawable.numberOfFrames
        if (duration > 0 && frameCount > 0) {

            // Average frames per second: 20 frames over 2000 ms give 20 / 2.0 = 10, the rate
            // handed to the FFmpeg command.
            val frameRate = ( frameCount / (duration / 1000.0f))

            //转换gif文件夹
            var frameFile = DIR_PUZZLE_FRAME
            val frameFileDir = File(frameFile)
            if (!frameFileDir.exists()) {
                frameFileDir.mkdirs()
            }

            var newPath = gifPath
            // A content URI path is first copied to a file under DIR_PUZZLE_FRAME; if the copy
            // returns null, the original path is used.
            if (FileUtils.isContentUriPath(gifPath)){
                val copyFilePath = DIR_PUZZLE_FRAME+System.currentTimeMillis()+"_copy.gif"
                val path = FileUtils.saveFileToExternal(gifPath,copyFilePath)
                if (path != null){
                    newPath = path
                }
            }

            // Frames go into a subfolder named after the source file without its extension, and
            // FrameExtractCallback lists exactly this folder.
            frameFile += File.separator + File(newPath).nameWithoutExtension
            val frameFileDirSub = File(frameFile)
            if (!frameFileDirSub.exists()) {
                frameFileDirSub.mkdirs()
            }

            val command = FFmpegUtils.gif2Pic(newPath, frameFile, frameRate)
            // The callback gets the copied path only for logging. The original gifPath goes into
            // the bean, and that is the path extractFrameFromGif later matches against its
            // selection.
            RxFFmpegInvoke.getInstance().runCommand(command, object : FrameExtractCallback(newPath,frameFileDirSub,onQuicklyExtractListener,duration,frameCount,gifPath){

            })
        } else {
            onQuicklyExtractListener.onQuicklyExtractSuccess(TransferModelBean())
        }
    }

    /**
     * Receives the bean for one GIF from extractQuickly.
     */
    interface OnQuicklyExtractListener {
        fun onQuicklyExtractSuccess(transferModel: TransferModelBean)
    }
}
