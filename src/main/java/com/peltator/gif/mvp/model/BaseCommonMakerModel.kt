/*
 * Turns a list of image paths into one encoded output, with subclasses supplying the encoder type
 * T and the hooks that size, configure, feed and release it. make runs on an io thread and sends
 * each decoded frame through cutting, filtering and canvas fitting, stickers, border and
 * doOnPrepare. Each frame is then scaled to the encoder size fixed by the first frame, watermarked
 * if required and fed to the encoder. Progress, success and failure reach the listener on the main
 * thread. The encoder field is shared state that make configures lazily and clears after release.
 */
package com.peltator.gif.mvp.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.util.Log
import com.common.component.utils.BitmapUtils
import com.common.component.utils.MyBitmapFactory
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.bean.ModifyType
import com.peltator.gif.utils.CanvasBmpUtils
import com.peltator.gif.utils.GPUImageFilterTools
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup

/**
 * gifConfig supplies per-instance paths, filter, canvas and border settings, while cut params and
 * stickers are read from GifConfig's companion. The watermark is skipped when removeWatermark is
 * true or the user is VIP.
 */
abstract class BaseCommonMakerModel<T>(open var gifConfig: GifConfig, var removeWatermark: Boolean) {

    /**
     * make computes the size and save path only while this is null, so it must be null when make
     * starts.
     */
    open var encoder: T? = null

    /**
     * Receives the first fully prepared frame; make ends with an error if either returned
     * dimension is not positive.
     */
    abstract fun calculateEncoderSize(bgBitmap: Bitmap):Pair<Int,Int>

    /**
     * A null return means failure, which make turns into an error on the stream.
     */
    abstract fun configEncoder(encoderWidth: Int, encoderHeight: Int, savePath:String):T?

    abstract fun createSavePath(encoderWidth: Int, encoderHeight: Int):String

    /**
     * May return null; on the first frame that leaves the encoder size at zero and ends make with
     * an error.
     */
    abstract fun doOnPrepare(bgBitmap: Bitmap):Bitmap?

    abstract fun feedEncoder(encoder:T, item: Bitmap, i:Int)

    /**
     * Called from the completion or error handler on the main thread, after which make sets
     * encoder back to null.
     */
    abstract fun releaseEncoder(encoder: T)

    /**
     * Returns null and does nothing when there are no paths; otherwise returns the subscription to
     * the running chain.
     */
    fun make(gifOnComposeListener: OnMakeListener?): Disposable? {

        val listPath = gifConfig.listPath
        // Set from the first frame and used to scale every later frame to the same size.
        var encoderWidth = 0
        var encoderHeight = 0
        // Assigned inside the io-thread block and read in doOnComplete; it stays empty if no frame
        // ever reached encoder configuration.
        var savePath = ""

        if(listPath.isNullOrEmpty()) {
            return null
        }


        // Decoded on the first frame that needs it and reused for all later frames.
        var watermarkBitmap:Bitmap? = null
        var bitmap: Bitmap? = null
        val beginTime = System.currentTimeMillis()

        Log.e("----","开始合成"+listPath.size  )

        // Emits the percent done after each frame; for example, index 2 of 8 frames gives (3 *
        // 100) / 8 = 37 with integer division.
        return Observable.create<Int> { emitter ->

            val gpuImage = GPUImage(GifApplication.context)
            // A path that fails to decode emits no progress, so the reported value can stay below
            // 100 until completion reports 1.
            listPath.forEachIndexed { i, path->
                bitmap = MyBitmapFactory.decodeOriginalFile(path)

                bitmap?.let { bmp ->
                    Log.e("-------", "1 ${bmp.width} ${bmp.height}")
                    bitmap = cutBitmap(bmp)
                    bitmap?.let { b->

                        Log.e("-------", "2 ${b.width} ${b.height}")
                        bitmap = applyFilterAndCanvas(b, gpuImage, gifConfig)
                        bitmap?.let {  bb->
                            Log.e("-------", "3 ${bb.width} ${bb.height} ${gifConfig.canvasSize.first} ${gifConfig.canvasSize.second}")
                            // Stickers are drawn in place, and their visibility is chosen by the
                            // frame's position in the whole sequence, startIndex + i.
                            drawSticker(bb, gifConfig.startIndex + i)
                            // The border is added after the stickers, so it frames them as well.
                            bitmap = addBg(gifConfig, bb)
                            bitmap?.let { bbb->  bitmap = doOnPrepare(bbb) }
                            // The first frame decides the encoder size
                            if(encoder == null) {
                                bitmap?.let {bbb->
                                    val (encW, encH) = calculateEncoderSize(bbb)
                                    encoderWidth = encW
                                    encoderHeight = encH
                                }


                                // Returning from the create block after onError stops all
                                // remaining frames, and onComplete is never called.
                                if (encoderWidth <= 0 || encoderHeight <= 0) {
                                    emitter.onError(IllegalStateException("Invalid encoder size"))
                                    return@create
                                }

                                savePath = createSavePath(encoderWidth, encoderHeight)
                                // The run block returns from create, so a failed configuration
                                // processes no further frames.
                                encoder = configEncoder(encoderWidth, encoderHeight, savePath) ?: run {
                                    emitter.onError(IllegalStateException("Encoder configuration failed"))
                                    return@create
                                }
                            }


                            // Each axis is scaled separately; a 400x300 frame going into an
                            // 800x600 encoder uses factors 2.0 and 2.0, and unequal ratios would
                            // stretch the frame.
                            bitmap?.let { bbb->
                                bitmap =  if (encoderWidth != bbb.width || encoderHeight != bbb.height) {
                                    BitmapUtils.scale(bbb, encoderWidth / bbb.width.toFloat(), encoderHeight / bbb.height.toFloat())
                                } else {
                                    bbb
                                }
                            }

                            if (!removeWatermark && !GifApplication.commonService.isVip) {
                                if(null == watermarkBitmap) {
                                    watermarkBitmap = decodeWatermark(encoderWidth)
                                }
                                bitmap = BitmapUtils.createWaterMarkRightBottom(GifApplication.context,
                                    bitmap!!, watermarkBitmap!!, encoderWidth, encoderHeight)

                            }

                            bitmap?.let { bbb->
                                encoder?.let { encoder ->
                                    feedEncoder(encoder, bbb, i)
                                }

                            }

                            // The percent value is always computed over the full path count,
                            // including paths that failed to decode.
                            emitter.onNext((i + 1) * 100 / listPath.size)
                        }
                    }
                }

            }

            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Converts the percent into a 0 to 1 fraction on the main thread.
                gifOnComposeListener?.onProgress(it / 100f)
            }.doOnComplete {
                gifOnComposeListener?.onProgress(1f)

                Log.e("----", "生成耗时 "+(System.currentTimeMillis() - beginTime))
                // Releasing and nulling the encoder lets a later make configure a fresh one.
                encoder?.run {
                    releaseEncoder(this)
                    encoder = null
                }



                gifOnComposeListener?.onMakeSucceed(savePath)

            }.doOnError {
                encoder?.run {
                    releaseEncoder(this)
                    encoder = null
                }
                // The encoder is released on failure too, before the listener is told.
                gifOnComposeListener?.onMakeFail()
            }.subscribe()



    }

    /**
     * Limits the watermark to a quarter of the frame width and only ever scales it down. For an
     * 800-wide encoder, a 300-wide image is scaled by 200/300, about 0.667, while a 150-wide one
     * is kept.
     */
    open fun decodeWatermark(newWidth:Int):Bitmap {
        val watermarkWidth = newWidth / 4f
        val watermarkBitmap = BitmapFactory.decodeResource(GifApplication.context.resources, R.mipmap.watermark)
        if(watermarkBitmap.width > watermarkWidth) {
            val widthScale = watermarkWidth / watermarkBitmap.width
            return BitmapUtils.scale(watermarkBitmap, widthScale)
        }
        return watermarkBitmap
    }


    /**
     * Builds a ping-pong sequence: [A,B,C] becomes [A,B,C,C,B,A], then removing index 3 and then
     * index 4 leaves [A,B,C,B], so looping repeats neither end frame. A single image is returned
     * unchanged.
     */
    open fun fixTwoWayImageList(imageList:ArrayList<String>):ArrayList<String> {
        val size = imageList.size
        if(size ==1) return imageList

        val tempList = arrayListOf<String>().apply {
            addAll(imageList)
            addAll(this.reversed())
            this.removeAt(size)
            this.removeAt(size*2 -2)
        }
        return tempList
    }


    /**
     * A positive canvasBorder is used as a drawable resource id and decoded on every call; zero or
     * less returns the frame untouched.
     */
    open fun addBg(gifConfig: GifConfig, bmp: Bitmap?): Bitmap? {

        return if (gifConfig.canvasBorder > 0) {
            val canvasBorder = BitmapFactory.decodeResource(GifApplication.context.resources, gifConfig.canvasBorder)
            bmp?.let { BitmapUtils.addBgBorderBitmap(it, canvasBorder) }
                    ?: bmp
        } else bmp
    }

    /**
     * Reads the shared sticker list from GifConfig's companion. Only stickers visible at this
     * index update their drawable and draw. The bitmap must be mutable for Canvas to draw on it.
     */
    open fun drawSticker(bitmap: Bitmap?, index:Int) {
        val stickers = GifConfig.listSticker?.takeIf { t -> t.isNotEmpty() } ?: return

        val c = Canvas(bitmap!!)
        stickers.forEach { sticker->
            if(sticker.updateVisibleState(index)) {
                sticker.updateDrawable(index)
                sticker.draw(c)
            }

        }
    }

    /**
     * Without a masonicList, the selected filter and adjustment run first and the canvas fit
     * happens last. With one, the frame is fitted to the canvas first and the masonicList filters
     * then act on the whole canvas.
     */
    open fun applyFilterAndCanvas(bufferSizeImage: Bitmap?, gpuImage: GPUImage, gifConfig: GifConfig): Bitmap? {
        var bitmap = bufferSizeImage
        var isCanvasDrawn = false

        if(gifConfig.filterIndex > 0
                || gifConfig.modifyEffect.modifyIndex > 0
                || gifConfig.masonicList.isNullOrEmpty().not()) {

            val gpuImageGroup = GPUImageFilterGroup()


            if (gifConfig.filterIndex > 0) {
                gpuImageGroup.addFilter(GPUImageFilterTools.createFilter(GifApplication.context, gifConfig.filterIndex))

            }

            if (gifConfig.modifyEffect.modifyIndex > 0) {
                // modifyIndex indexes ModifyType.modifyList() directly, and the filter strength is
                // set from modifyProgress before the filter joins the group.
                val modifyFilter = ModifyType.modifyList()[gifConfig.modifyEffect.modifyIndex].filter
                GPUImageFilterTools.FilterAdjuster(modifyFilter).adjust(gifConfig.modifyEffect.modifyProgress)
                gpuImageGroup.addFilter(modifyFilter)
            }
            val numOfFilters = gpuImageGroup.filters.size


            if (numOfFilters > 0) {
                gpuImage.setFilter(gpuImageGroup)
                bitmap?.let {
                    // If filtering returns null, the unfiltered frame is kept.
                    bitmap = gpuImage.getBitmapWithFilterApplied(it, true) ?: it
                }
            }

            if (gifConfig.masonicList.isNullOrEmpty().not()) {
                // Emptying the reused group keeps the earlier filters from being applied a second
                // time.
                gpuImageGroup.filters.clear()
                gifConfig.masonicList?.forEach { v ->
                    v.unpack()?.let { gpuImageGroup.addFilter(it) }
                }
                gpuImage.setFilter(gpuImageGroup)
                bitmap?.let { b ->
                    CanvasBmpUtils
                            .fitCanvas(b,
                                    gifConfig.canvasColor,
                                    gifConfig.canvasBgFile,
                                    gifConfig.canvasSize,
                                    gifConfig.gestureConfig,
                                    gifConfig.isFitCenter,
                                    gifConfig.canvasType
                            )
                            ?.let { bmp ->
                                gpuImage.getBitmapWithFilterApplied(bmp, true)?.let { filtered ->
                                    bitmap = filtered
                                    // This is set only when both fitting and filtering succeed;
                                    // otherwise the block below fits the frame without the
                                    // masonicList filters.
                                    isCanvasDrawn = true
                                }
                            }
                }
            }
        }


        if(!isCanvasDrawn) {
            bitmap?.let {
                bitmap = CanvasBmpUtils
                        .fitCanvas(
                                it,
                                gifConfig.canvasColor,
                                gifConfig.canvasBgFile,
                                gifConfig.canvasSize,
                                gifConfig.gestureConfig,
                                gifConfig.isFitCenter,
                                gifConfig.canvasType
                        ) ?: it
            }

        }

        return bitmap
    }

    /**
     * Uses the shared GifConfig.cutParams and passes the bitmap through when either the bitmap or
     * the params are null. The order is rotate, then plain or template crop, then mirror. If any
     * step returns null, the original uncut bitmap is returned.
     */
    open fun cutBitmap(bitmap: Bitmap?): Bitmap? {
        val cutParams = GifConfig.cutParams
        if(bitmap == null || cutParams == null) {
            return bitmap
        }


        val bmp0:Bitmap? = BitmapUtils.rotate(bitmap, cutParams.rotateDegree)
        return bmp0?.let { b0 ->
            (if(!cutParams.isTemplate) {
                BitmapUtils.crop(b0, cutParams.cropRectF, cutParams.cutSize)
            } else {
                BitmapUtils.cropTemplate(b0, cutParams.cropRectF, cutParams.cutSize)
            })?.let { b0 -> BitmapUtils.mirror(b0, cutParams.isMirror) }
        } ?: bitmap
    }




}
