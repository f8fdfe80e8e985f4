/*
 * Produces new bitmaps from existing ones through Matrix transforms, Canvas drawing and
 * Bitmap.createBitmap, and writes bitmaps to files. The two fit methods place a source into an
 * output size. The RectF crops run one of them first, so their rectangles are read in that fitted
 * space. Crops that throw log the error and return the input bitmap.
 */
package com.common.component.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.Log

import com.common.component.base.BaseApplication

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.ceil
import kotlin.math.min

object BitmapUtils {
    /**
     * Five threads shared by all saveBitmapAsync calls; extra jobs wait in the pool's queue.
     */
    private val service: ExecutorService =
        Executors.newFixedThreadPool(5)

    fun mirror(bitmap: Bitmap, isMirror: Boolean): Bitmap {
        if (!isMirror) return bitmap
        val newBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config ?: Bitmap.Config.ARGB_8888)
        val canvas = Canvas(newBitmap)
        val paint = Paint()
        val matrix = Matrix()
        // Scaling x by -1 puts the image at negative x, and the translate by width brings it back:
        // source x 0 lands at width, and x width lands at 0.
        matrix.setScale(-1f, 1f)
        matrix.postTranslate((bitmap.width).toFloat(), 0f)
        canvas.drawBitmap(bitmap, matrix, paint)
        return newBitmap
    }

    /**
     * Degree 0 returns origin itself. Otherwise createBitmap sizes the result to the rotated
     * bounds, so 90 degrees turns 300x200 into 200x300.
     */
    fun rotate(origin: Bitmap, degree: Float): Bitmap {
        if (degree == 0F) return origin
        val width = origin.width
        val height = origin.height
        val matrix = Matrix()
        matrix.setRotate(degree)
        val newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false)
        if (newBM == origin) {
            return newBM
        }
        return newBM
    }

    /**
     * Reads the array as x, y, width, height. x and y are raised to at least 0, and the size is
     * capped by the unclamped x and y, so on a 100-wide origin [10, 0, 200, 50] crops 90 wide.
     * Null, fewer than four values or a region createBitmap rejects all return origin.
     */
    fun crop(origin: Bitmap, cropGFXPoints: IntArray?): Bitmap {
        return if (cropGFXPoints != null && cropGFXPoints.size >= 4) try {
            val tempBitmap = Bitmap.createBitmap(
                origin,
                cropGFXPoints[0].coerceAtLeast(0),
                cropGFXPoints[1].coerceAtLeast(0),
                cropGFXPoints[2].coerceAtMost((origin.width - cropGFXPoints[0])),
                cropGFXPoints[3].coerceAtMost((origin.height - cropGFXPoints[1]))
            )
            tempBitmap
        } catch (e: Exception) {
            Log.e("BitmapUtils", "error $e")
            origin
        } else {
            origin
        }
    }

    /**
     * The rectangle is in the pixels of origin after getFitCenterBitmap resizes it to outSize. A
     * null argument or any exception returns origin.
     */
    fun crop(origin: Bitmap, cropGFXPoints: RectF?, outSize: Pair<Int, Int>?): Bitmap {
        return if (cropGFXPoints != null && outSize != null) try {
            val bitmap = getFitCenterBitmap(origin, outSize)
            // Left and top truncate, while width and height round up and then cap at the fitted
            // edge: left 10.5 and right 60.2 give x 10 and width ceil(49.7) = 50.
            val tmpX = cropGFXPoints.left.toInt().coerceAtLeast(0)
            val tmpY = cropGFXPoints.top.toInt().coerceAtLeast(0)
            Bitmap.createBitmap(
                bitmap,
                tmpX,
                tmpY, min(
                    bitmap.width - tmpX,
                    ceil(cropGFXPoints.right - cropGFXPoints.left).toInt()
                ),
                min(
                    bitmap.height - tmpY,
                    ceil(cropGFXPoints.bottom - cropGFXPoints.top).toInt()
                )
            )
        } catch (e: Exception) {
            Log.e("BitmapUtils", "error $e")
            origin
        } else {
            origin
        }
    }

    /**
     * Like the RectF crop, but fits with getFitBitmap and truncates the rectangle's size instead
     * of rounding up, so a 49.7 width crops 49 pixels.
     */
    fun cropTemplate(origin: Bitmap, cropGFXPoints: RectF?, outSize: Pair<Int, Int>?): Bitmap {
        return if (cropGFXPoints != null && outSize != null) try {
            val bitmap = getFitBitmap(origin, outSize)
            val tmpX = cropGFXPoints.left.toInt().coerceAtLeast(0)
            val tmpY = cropGFXPoints.top.toInt().coerceAtLeast(0)
            Bitmap.createBitmap(
                bitmap,
                tmpX,
                tmpY, min(bitmap.width - tmpX, (cropGFXPoints.right - cropGFXPoints.left).toInt()),
                min(bitmap.height - tmpY, (cropGFXPoints.bottom - cropGFXPoints.top).toInt())
            )
        } catch (e: Exception) {
            Log.e("BitmapUtils", "error $e")
            origin
        } else {
            origin
        }
    }

    /**
     * A non-square outSize stretches origin on each axis to fill it exactly. A square one scales
     * origin by its longer side and centres it on white: 400x200 into 100x100 scales by 0.25 to
     * 100x50 and shifts down (100 - 50) / 2 = 25. A null outSize returns origin.
     */
    @JvmStatic
    fun getFitCenterBitmap(origin: Bitmap, outSize: Pair<Int, Int>?): Bitmap {
        return if (outSize == null) {
            origin
        } else {
            val originWidth = origin.width
            val originHeight = origin.height
            if (outSize.first.toInt() != outSize.second.toInt()) {
                val matrix = Matrix()
                val widthScale = outSize.first / originWidth.toFloat()
                val heightScale = outSize.second / originHeight.toFloat()
                matrix.setScale(widthScale, heightScale)
                val bitmap = Bitmap.createBitmap(
                    origin,
                    0,
                    0,
                    originWidth,
                    originHeight,
                    matrix,
                    true
                )
                return bitmap
            } else {
                return Bitmap.createBitmap(
                    outSize.first,
                    outSize.second,
                    origin.config ?: Bitmap.Config.ARGB_8888
                ).apply {
                    Canvas(this).let {
                        it.drawColor(Color.WHITE)
                        val cutMatrix = Matrix()
                        if (originWidth >= originHeight) {
                            val scale = outSize.first / originWidth.toFloat()
                            cutMatrix.setScale(scale, scale)
                            cutMatrix.postTranslate(
                                0f,
                                ((outSize.second - originHeight * scale) / 2.toFloat())
                            )
                        } else {
                            val scale = outSize.second / originHeight.toFloat()
                            cutMatrix.setScale(scale, scale)
                            cutMatrix.postTranslate(
                                ((outSize.first - originWidth * scale) / 2.toFloat()),
                                0f
                            )
                        }
                        it.drawBitmap(origin, cutMatrix, null)
                    }
                }
            }
        }

    }

    /**
     * Always draws onto a white canvas of exactly outSize. It scales uniformly by width when
     * origin is wider than tall, else by height, and centres on the other axis. With a non-square
     * outSize the scaled image can exceed the canvas: 200x100 into 100x20 becomes 100x50 shifted
     * by -15, so its top and bottom are clipped.
     */
    @JvmStatic
    fun getFitBitmap(origin: Bitmap, outSize: Pair<Int, Int>?): Bitmap {
        return if (outSize == null) {
            origin
        } else {
            val originWidth = origin.width
            val originHeight = origin.height
            return Bitmap.createBitmap(
                outSize.first,
                outSize.second,
                origin.config ?: Bitmap.Config.ARGB_8888
            ).apply {
                Canvas(this).let {
                    it.drawColor(Color.WHITE)
                    val cutMatrix = Matrix()
                    // Strict >, so a square origin scales by height here, unlike the >= in
                    // getFitCenterBitmap.
                    if (originWidth > originHeight) {
                        val scale = outSize.first / originWidth.toFloat()
                        cutMatrix.setScale(scale, scale)
                        cutMatrix.postTranslate(
                            0f,
                            ((outSize.second - originHeight * scale) / 2f)
                        )
                    } else {
                        val scale = outSize.second / originHeight.toFloat()
                        cutMatrix.setScale(scale, scale)
                        cutMatrix.postTranslate(
                            ((outSize.first - originWidth * scale) / 2f),
                            0f
                        )
                    }
                    it.drawBitmap(origin, cutMatrix, null)
                }
            }
        }

    }

    /**
     * The result is src enlarged by 5dp on every side, converted with UiUtils.dp2px, with bgBitmap
     * stretched over the whole of it.
     */
    fun addBgBorderBitmap(src: Bitmap, bgBitmap: Bitmap): Bitmap {
        //四周扩展边距
        val expandPixel = UiUtils.dp2px(BaseApplication.application, 5)
        val bitmap = Bitmap.createBitmap(
            src.width + 2 * expandPixel,
            src.height + 2 * expandPixel,
            Bitmap.Config.ARGB_8888
        )

        //先画背景
        val canvas = Canvas(bitmap)
        val matrix = Matrix()
        matrix.setScale(
            bitmap.width / bgBitmap.width.toFloat(),
            bitmap.height / bgBitmap.height.toFloat()
        )
        canvas.drawBitmap(bgBitmap, matrix, null)

        /**
         * 以 XOR 模式在原图所在区域绘制黑色遮罩，清除该区域的背景，
         * 再在其上绘制原图，背景只保留在扩展出来的边上
         */
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // XOR gives source alpha plus destination alpha minus twice their product, which is 0
        // where both are opaque. The black copy therefore clears a src-sized hole in an opaque
        // background, and src's own transparent pixels then stay see-through instead of showing
        // the background.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)

        // eraseColor needs this mutable copy and makes it fully opaque, so the mask covers src's
        // whole rectangle.
        val copySrcMask = src.copy(src.config ?: Bitmap.Config.ARGB_8888, true)
        copySrcMask.eraseColor(Color.BLACK)
        canvas.drawBitmap(
            copySrcMask,
            expandPixel.toFloat(),
            expandPixel.toFloat(),
            paint
        )

        canvas.drawBitmap(src, expandPixel.toFloat(), expandPixel.toFloat(), null)

        return bitmap
    }

    fun scale(origin: Bitmap, scale: Float): Bitmap {
        return scale(origin, scale, scale)
    }

    /**
     * No filtering; 0.5 on 300x200 gives 150x100.
     */
    fun scale(origin: Bitmap, scaleX: Float, scaleY: Float): Bitmap {
        val matrix = Matrix()
        matrix.setScale(scaleX, scaleY)
        val newBM =
            Bitmap.createBitmap(origin, 0, 0, origin.width, origin.height, matrix, false)
        return newBM
    }

    /**
     * Places the watermark a 4dp gap from the right and bottom of a bgWidth x bgHeight canvas:
     * bgWidth 1000 and a 200-wide watermark give left 800 minus the gap in px. With recycle true,
     * src is recycled and must not be used afterwards.
     */
    fun createWaterMarkRightBottom(
        ctx: Context?, src: Bitmap,
        watermark: Bitmap, bgWidth: Int, bgHeight: Int, recycle: Boolean = true
    ): Bitmap {
        return createWaterMaskBitmap(
            src, watermark,
            (bgWidth - watermark.width - UiUtils.dp2px(ctx, 4)).toFloat(),
            (bgHeight - watermark.height - UiUtils.dp2px(ctx, 4)).toFloat(),
            bgWidth,
            bgHeight,
            recycle
        )
    }

    /**
     * src is centred, so one larger than the canvas gets negative offsets and loses its edges. The
     * watermark is drawn over it at the given offsets.
     */
    private fun createWaterMaskBitmap(
        src: Bitmap, watermark: Bitmap,
        paddingLeft: Float, paddingTop: Float, bgWidth: Int, bgHeight: Int, recycle: Boolean = true
    ): Bitmap {
        val width = src.width
        val height = src.height
        val newBitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888)
        val cv = Canvas(newBitmap)
        //居中
        cv.drawBitmap(src, (bgWidth - width) / 2f, (bgHeight - height) / 2f, null)
        cv.drawBitmap(watermark, paddingLeft, paddingTop, null)
        cv.save()
        if (recycle) {
            src.recycle()
        }
        return newBitmap
    }

    /**
     * Writes at quality 100, creating missing folders and overwriting any file of that name.
     * Returns null only for a null bmp. The path comes back even if bmp was recycled and nothing
     * was written, or an IOException was caught.
     */
    fun saveBitmap(
        bmp: Bitmap?,
        dirPath: String,
        fileName: String,
        format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG
    ): String? {
        if (bmp == null) {
            return null
        }
        val dir = File(dirPath)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val f = File(dir, fileName)
        try {
            val fOut = FileOutputStream(f)
            if (!bmp.isRecycled) {
                bmp.compress(format, 100, fOut)
            }
            fOut.flush()
            fOut.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return f.absolutePath
    }

    /**
     * Returns at once with no result, and the write runs on the shared pool. bmp is recycled after
     * a successful write, so callers must not reuse it once handed over. An IOException leaves it
     * unrecycled.
     */
    fun saveBitmapAsync(
        bmp: Bitmap,
        dirPath: String,
        fileName: String,
        quality: Int,
        format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG
    ) {
        service.execute {
            val dir = File(dirPath)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val f = File(dir, fileName)
            try {
                val fOut = FileOutputStream(f)
                if (!bmp.isRecycled) {
                    bmp.compress(format, quality, fOut)
                }
                fOut.flush()
                fOut.close()
                //回收掉bitmap
                bmp.recycle()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
