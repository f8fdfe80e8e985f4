/*
 * Turns an ordered list of image paths into a GIF file. Each frame is decoded, edited, filtered,
 * fitted to a canvas, decorated and scaled, then fed to a Gifski encoder on an IO thread. Progress
 * and the final result reach an OnMakeGifListener on the main thread. The encoder and the output
 * size are created from the first frame that gets through decoding, and every later frame is
 * scaled to that size. Frame order is first rewritten by play mode, and a separate public method
 * works out the preview canvas size for the original-ratio canvas type and stores it on that
 * canvas type.
 */
package com.peltator.gif.mvp.model

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.util.Log
import com.quarivik.gifski.Gifski
import com.quarivik.gifski.GifskiSettings
import com.common.component.utils.BitmapUtils
import com.common.component.utils.FileUtils
import com.common.component.utils.MyBitmapFactory
import com.common.component.utils.UiUtils
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.CanvasType
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.bean.GifLoop
import com.peltator.gif.bean.GifQuality
import com.peltator.gif.bean.ModifyType
import com.peltator.gif.bean.PlayMode
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.interfaces.OnMakeGifListener
import com.peltator.gif.utils.CanvasBmpUtils
import com.peltator.gif.utils.GPUImageFilterTools
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.math.BigDecimal
import java.nio.ByteBuffer
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup

/**
 * Holds no fields; each makeGif call keeps its encoder and bitmaps in locals captured by its own
 * Rx chain.
 */
class ChooseGifModel {

    /**
     * Returns the running subscription, or null when there is no config or no image, in which case
     * the listener is never called. The remake flag only switches off the watermark.
     */
    fun makeGif(activity: Activity?, gifConfig: GifConfig?, onMakeGifListener: OnMakeGifListener?, gifQuality: GifQuality = GifQuality.SUPER_DEFINITION, gifLoop: GifLoop = GifLoop.INFINITY, remake: Boolean = false): Disposable? {
        if (gifConfig == null) {
            return null
        }
        // BACKWARD and TWO_WAY swap in a new list, except TWO_WAY with a single image, which
        // returns the same list; FORWARD-like modes use the config's list as is.
        var imageList = gifConfig.listPath
        val period = gifConfig.period
        val playMode = gifConfig.playMode
        if (imageList.isNullOrEmpty()) return null
        when (playMode) {
            PlayMode.BACKWARD -> {
                imageList = ArrayList(imageList.reversed())
            }
            PlayMode.TWO_WAY -> {
                imageList = fixTwoWayImageList(imageList)
            }
            else -> {}
        }
        // These locals are mutated inside the subscribe lambda on the IO thread and read again in
        // the completion and error callbacks on the main thread; gifWidth, gifHeight and savePath
        // are set once, when the encoder is created.
        var gifski: Gifski? = null
        var gifWidth = 0
        var gifHeight = 0
        var savePath = ""
        var currentBitmap: Bitmap? = null
        var isWatermarkResized = false
        var watermarkBitmap: Bitmap? = null
        var gpuImage: GPUImage? = null
        var filterAdjuster: GPUImageFilterTools.FilterAdjuster? = null

        val start = System.currentTimeMillis()
        Log.e("----", "开始合成" + imageList.size)
        return Observable.create(ObservableOnSubscribe<Int> { emitter ->
            imageList.forEachIndexed { index, imgPath ->
                val bitmap = MyBitmapFactory.decodeOriginalFile(imgPath) ?: return@forEachIndexed
                currentBitmap = bitmap
                // cutParams is read from GifConfig itself, not from the gifConfig instance, so one
                // rotation, crop and mirror setting applies to every frame.
                val editParams = GifConfig.cutParams
                if (editParams != null) {
                    //任一步失败时保留原图
                    val editedBitmap = currentBitmap?.let {
                        BitmapUtils.rotate(it, editParams.rotateDegree)
                    }?.let {
                        BitmapUtils.crop(it, editParams.cropRectF, editParams.cutSize)
                    }?.let {
                        BitmapUtils.mirror(it, editParams.isMirror)
                    }
                    if (editedBitmap != null) {
                        currentBitmap = editedBitmap
                    }
                }


                // The GPUImage and its filter group are built on the first frame that reaches here
                // and then reused, so filter choice and the modify strength set once through the
                // adjuster stay fixed for the whole GIF.
                if (gifConfig.filterIndex > 0 || gifConfig.modifyEffect.modifyIndex > 0) {
                    if (gpuImage == null) {
                        gpuImage = GPUImage(GifApplication.context)
                        val filterGroup = GPUImageFilterGroup()
                        if (gifConfig.filterIndex > 0) {
                            val filter: GPUImageFilter = GPUImageFilterTools.createFilter(GifApplication.context, gifConfig.filterIndex)
                            filterGroup.addFilter(filter)
                        }
                        if (gifConfig.modifyEffect.modifyIndex > 0) {
                            val filter = ModifyType.modifyList().get(gifConfig.modifyEffect.modifyIndex).filter
                            filterAdjuster = filterAdjuster ?: GPUImageFilterTools.FilterAdjuster(filter)
                            filterAdjuster?.adjust(gifConfig.modifyEffect.modifyProgress)
                            filterGroup.addFilter(filter)
                        }
                        gpuImage?.setFilter(filterGroup)
                    }

                    currentBitmap?.let {
                        val blurBitmap = gpuImage?.getBitmapWithFilterApplied(it, true)
                        if (blurBitmap != null) {
                            currentBitmap = blurBitmap
                        }
                    }

                }

                currentBitmap?.let {
                    // The frame is placed on the configured canvas color or background file at
                    // canvasSize using the gesture config; a null result keeps the unfitted frame.
                    val colorBitmap = CanvasBmpUtils.fitCanvas(it, gifConfig.canvasColor, gifConfig.canvasBgFile, gifConfig.canvasSize, gifConfig.gestureConfig)
                    if (colorBitmap != null) {
                        currentBitmap = colorBitmap
                    }
                }

                // Stickers also come from GifConfig itself; each decides from the frame index
                // whether it shows, and draws straight into the current bitmap in place.
                val listSticker = GifConfig.listSticker
                if (!listSticker.isNullOrEmpty()) {
                    val canvas = Canvas(currentBitmap!!)
                    listSticker.forEach {
                        if (it.updateVisibleState(index)) {
                            it.draw(canvas)
                        }
                    }
                }

                // canvasBorder holds a drawable resource id, and 0 means no border.
                if (gifConfig.canvasBorder > 0) {
                    val borderBitmap = BitmapFactory.decodeResource(GifApplication.context.resources, gifConfig.canvasBorder)
                    currentBitmap?.let {
                        val addBorderBitmap = BitmapUtils.addBgBorderBitmap(it, borderBitmap)
                        if (addBorderBitmap != null) {
                            currentBitmap = addBorderBitmap
                        }
                    }
                }

                // The GIF size comes from the aspect ratio of the first frame that gets this far,
                // with each side capped at 960. A 1920x1080 frame gives scale 0.5625, width 960
                // and height 540; a 1080x1920 frame first gives 960x1706, then height is capped at
                // 960 and width becomes about 540.
                if (gifski == null) {
                    currentBitmap?.let {
                        var gifWidthTmp = it.width
                        val scale = it.height / gifWidthTmp.toFloat()
                        // Here the width comes from the source image widened to the canvas ratio,
                        // while the height still follows the processed frame's aspect ratio
                        // through scale.
                        if (gifConfig.isKeepOriginalSize) {
                            val originalBmp = MyBitmapFactory.decodeOriginalFile(imgPath)
                            if (originalBmp != null) {
                                val originalSize = getOriginalCanvasSize(originalBmp, gifConfig.canvasType)
                                gifWidthTmp = originalSize.first
                            }
                        }
                        gifWidth = minOf(gifWidthTmp, 960)
                        gifHeight = (gifWidth * scale).toInt()
                        if (gifHeight >= 960) {
                            gifHeight = 960
                            gifWidth = (gifHeight / scale).toInt()
                        }
                    }
                    if (gifWidth <= 0 || gifHeight <= 0) {
                        emitter.onError(IllegalStateException("invalid gif size"))
                        return@ObservableOnSubscribe  //首帧尺寸无效时直接结束整个合成
                    }
                    // The name holds a millisecond timestamp and the size, ending like
                    // _960x540.gif.
                    savePath = GifConstants.DIR_GIF + System.currentTimeMillis() + "_${gifWidth}x$gifHeight.gif"
                    try {
                        if (!File(GifConstants.DIR_GIF).exists()) {
                            File(GifConstants.DIR_GIF).mkdirs()
                        }
                        val settings = GifskiSettings().apply {
                            width = gifWidth
                            height = gifHeight
                            // Quality and loop count are narrowed to the byte and char fields
                            // GifskiSettings takes.
                            quality = gifQuality.quality().toByte()
                            repeat = gifLoop.loopCount().toChar()
                        }
                        gifski = Gifski(settings)
                        gifski?.setSavePath(savePath)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        emitter.onError(e)
                        return@ObservableOnSubscribe
                    }

                }

                // Every frame, the first included, is stretched to exactly gifWidth by gifHeight
                // with separate x and y factors, so a frame of another aspect ratio is distorted
                // rather than cropped.
                currentBitmap = currentBitmap?.let {
                    val scaleX = gifWidth / it.width.toFloat()
                    val scaleY = gifHeight / it.height.toFloat()
                    BitmapUtils.scale(it, scaleX, scaleY)
                }

                // Non-VIP users get a watermark unless this is a remake; the watermark is decoded
                // once and reused across frames.
                if (!remake && !GifApplication.commonService.isVip) {
                    if (watermarkBitmap == null) {
                        watermarkBitmap = BitmapFactory.decodeResource(activity?.resources, R.mipmap.watermark)
                    }
                    watermarkBitmap?.let {
                        //只缩放一次
                        if (!isWatermarkResized && it.width > gifWidth / 4f) {
                            watermarkBitmap = BitmapUtils.scale(it, gifWidth / 4f / it.width)
                            isWatermarkResized = true
                        }
                    }

                    watermarkBitmap?.let { watermarkBmp ->
                        currentBitmap = BitmapUtils.createWaterMarkRightBottom(activity, currentBitmap!!, watermarkBmp, gifWidth, gifHeight)
                    }

                }


                currentBitmap?.let {
                    // Raw pixels are copied into a heap buffer sized by byteCount and handed over
                    // as RGBA with a timestamp in seconds, e.g. index 3 with period 100 ms gives
                    // 0.3. The bitmap is recycled right after, so nothing may use it later.
                    val imgRGBA = ByteBuffer.allocate(it.byteCount)
                    it.copyPixelsToBuffer(imgRGBA)
                    val bytes = imgRGBA.array()
                    gifski?.addFrameRGBA(index, it.width, it.height, bytes, (index * period).toDouble() / 1000)
                    it.recycle()
                }
                // Progress is an integer percent of list positions handled: index 2 of 8 images
                // gives 300 / 8 = 37, which the listener receives as 0.37.
                emitter.onNext((index + 1) * 100 / imageList.size)
            }
            emitter.onComplete()

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .doOnNext {
                    onMakeGifListener?.onProgress(it / 100f)
                }
                .doOnComplete {
                    onMakeGifListener?.onProgress(1f)
                    val end2 = System.currentTimeMillis()
                    val time2: Long = end2 - start
                    Log.e("----", "生成gif耗时 ${time2}")
                    // The encoder is finished before onMakeGifSucceed, so savePath is handed out
                    // only after Finish returns; the error path finishes it too before reporting
                    // failure.
                    gifski?.Finish()
                    gifski = null

                    onMakeGifListener?.onMakeGifSucceed(savePath)
                }
                .doOnError {
                    gifski?.Finish()
                    gifski = null
                    onMakeGifListener?.onMakeGifFail()

                }

                .subscribe()
    }

    /**
     * 按画布比例，保持原图一边不变，计算另一边的长度
     */
    private fun getOriginalCanvasSize(bitmap: Bitmap, canvasType: CanvasType): Pair<Int, Int> {
        // One side is kept and the other is grown to match the canvas ratio, so neither side
        // shrinks. For a canvas whose width to height is 3:4, a 1000x1000 bitmap has h/w 1 ≤
        // 1.333, so height becomes 1333; a 1000x2000 bitmap is taller than the ratio, so width
        // becomes about 1500.
        var w = bitmap.width
        var h = bitmap.height
        if (canvasType == CanvasType.RATIO_ORIGINAL) {
            return Pair(w, h)
        } else {
            val canvasWidth: Int = canvasType.canvasWidth()
            val canvasHeight: Int = canvasType.canvasHeight()
            if (h / w.toFloat() <= (canvasHeight.toFloat() / canvasWidth.toFloat())) {
                h = (w * (canvasHeight.toFloat() / canvasWidth.toFloat())).toInt()
            } else {
                w = (h / (canvasHeight.toFloat() / canvasWidth.toFloat())).toInt()
            }
            return Pair(w, h)
        }
    }

    /**
     * 来回播放链表，实际上只需要前n个各有一个副本即可
     */
    private fun fixTwoWayImageList(imageList: ArrayList<String>): ArrayList<String> {
        val size = imageList.size
        if (size == 1) { //只有一张图时无需处理
        } else {
            var newList = arrayListOf<String>()
            newList.addAll(imageList)
            newList.addAll(newList.reversed())
            // The first removal drops the doubled last image at index size, the second drops the
            // repeated first image, now at index size*2-2. [A,B,C] becomes [A,B,C,C,B,A], then
            // [A,B,C,B,A], then [A,B,C,B], which loops back to A without doubled frames; [A,B]
            // ends as [A,B].
            newList.removeAt(size)
            newList.removeAt(size * 2 - 2)
            return newList
        }
        return imageList
    }


    /**
     * 获取最终的画布宽高
     */
    fun getCanvasSize(lstImages: List<String>, canvas: CanvasType, isKeepOriginalSize: Boolean, maxAvailableHeight: Int): Pair<Int, Int> {
        // Canvas types other than RATIO_ORIGINAL return these fixed sizes unchanged.
        var canvasWidth = canvas.canvasWidth()
        var canvasHeight = canvas.canvasHeight()


        //保持原始图片的比例
        if (canvas === CanvasType.RATIO_ORIGINAL) {
            val resolver = GifApplication.context.contentResolver
            val options = BitmapFactory.Options()
            // Only bounds are decoded, so no pixels are loaded; one options object is reused for
            // every image.
            options.inJustDecodeBounds = true
            var imgCount = 0
            var canvasRatio = 0f
            var originalWidth = 0 //原始图片宽高
            var originalHeight = 0
            for (imgPath in lstImages) {
                try {
                    if (FileUtils.isContentUriPath(imgPath)) {
                        val parcelFileDescriptor = resolver.openFileDescriptor(Uri.parse(imgPath), "r")
                        BitmapFactory.decodeFileDescriptor(parcelFileDescriptor?.getFileDescriptor(), null, options)
                        parcelFileDescriptor?.close()
                    } else {
                        val parcelFileDescriptor = resolver.openFileDescriptor(Uri.fromFile(File(imgPath)), "r")
                        BitmapFactory.decodeFileDescriptor(parcelFileDescriptor?.getFileDescriptor(), null, options)
                        parcelFileDescriptor?.close()
                    }
                } catch (e: Exception) {

                }
                val ow = options.outWidth
                val oh = options.outHeight
                // Images with a zero side are skipped, and the first readable image supplies
                // originalWidth and originalHeight.
                if (ow == 0 || oh == 0) continue
                if (originalWidth == 0) originalWidth = ow
                if (originalHeight == 0) originalHeight = oh
                // Ratios are rounded to three decimals, so near-equal ratios match; imgCount
                // counts changes from one readable image to the next, so it stays 1 when all
                // agree. A 1920x1080 image gives 1.778.
                val canvasRatioTmp = BigDecimal(ow / oh.toDouble()).setScale(3, BigDecimal.ROUND_HALF_UP).toFloat()
                if (canvasRatio != canvasRatioTmp) {
                    canvasRatio = canvasRatioTmp
                    imgCount++
                }
            }

            if (imgCount > 1) { //表明比例不一致,使用1:1正方形
                canvasWidth = CanvasType.RATIO_1_1.canvasWidth()
                canvasHeight = CanvasType.RATIO_1_1.canvasHeight()
            } else if (!isKeepOriginalSize) { //如果不保持原图
                if (canvasRatio >= 1) { // 原比例大于0的情况下，1表示正方形，大于1表示横屏
                    // Landscape or square: with ratio 1.778, screenWidth 1080 and
                    // maxAvailableHeight 1500, width is 1080 and height round(1080 / 1.778) = 607.
                    canvasWidth = minOf(CanvasType.screenWidth, Math.min(Int.MAX_VALUE, maxAvailableHeight))
                    canvasHeight = Math.round(canvasWidth / canvasRatio)
                } else {
                    // Portrait images fill the available height less one dp, and width follows the
                    // ratio.
                    canvasHeight = Math.min(maxAvailableHeight, Int.MAX_VALUE) - UiUtils.dp2px(GifApplication.context, 1)
                    canvasWidth = Math.round(canvasHeight * canvasRatio)
                }
            } else {
                // When keeping original size the image is never enlarged: width is limited by
                // screen and original width, or height by available and original height.
                if (canvasRatio >= 1) {
                    canvasWidth = minOf(CanvasType.screenWidth, originalWidth)
                    canvasHeight = Math.round(canvasWidth / canvasRatio)
                } else {
                    canvasHeight = minOf(maxAvailableHeight, originalHeight)
                    canvasWidth = Math.round(canvasHeight * canvasRatio)
                }
            }
            // The result is written onto the canvas object, which then holds the latest computed
            // size for later reads.
            canvas.ratio_original_width = canvasWidth
            canvas.ratio_original_height = canvasHeight
        }
        return Pair(canvasWidth, canvasHeight)
    }

}
