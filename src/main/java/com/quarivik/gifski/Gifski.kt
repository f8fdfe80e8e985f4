package com.quarivik.gifski

import android.util.Log
import com.squareup.gifencoder.DisposalMethod
import com.squareup.gifencoder.FloydSteinbergDitherer
import com.squareup.gifencoder.GifEncoder
import com.squareup.gifencoder.ImageOptions
import com.squareup.gifencoder.MedianCutQuantizer
import com.squareup.gifencoder.NearestColorDitherer
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.FilterOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import kotlin.math.roundToLong

/**
 * The maker's GIF encoder: frames come in as RGBA bytes with their presentation time stamps (seconds),
 * go out as an animated GIF at the path given by [setSavePath] when [Finish] is called.
 *
 * Each frame shows until the time stamp of the next one (rounded to the GIF's hundredths of a second,
 * without drifting); the last frame keeps the delay of the one before it. Frames are written in the order
 * of their index, so they may arrive out of order. The colour reduction and the LZW coding are done by
 * com.squareup.gifencoder; the loop count comes from [GifskiSettings.repeat].
 */
class Gifski(private val settings: GifskiSettings) {

    private class PendingFrame(val rgb: IntArray, val pts: Double)

    private var savePath: String? = null
    private var stream: OutputStream? = null
    private var encoder: GifEncoder? = null
    private var screenWidth = 0
    private var screenHeight = 0

    private val pending = TreeMap<Long, PendingFrame>()
    private var nextIndex = -1L
    private var lastDelayCs = DEFAULT_DELAY_CS
    private var framesWritten = 0
    private var finished = false

    /** Where [Finish] leaves the GIF; to be set before the first frame. */
    @Synchronized
    fun setSavePath(path: String) {
        check(encoder == null) { "setSavePath after the first frame was written" }
        savePath = path
    }

    fun addFrameRGBA(index: Int, width: Int, height: Int, pixels: ByteArray, presentationTimestamp: Double) {
        addFrameRGBA(index.toLong(), width.toLong(), height.toLong(), pixels, presentationTimestamp)
    }

    /**
     * Adds frame [index] ([width] x [height] pixels, 4 bytes R, G, B, A each) shown from
     * [presentationTimestamp] seconds on.
     */
    @Synchronized
    fun addFrameRGBA(index: Long, width: Long, height: Long, pixels: ByteArray, presentationTimestamp: Double) {
        check(!finished) { "Finish() was already called" }
        require(width > 0 && height > 0) { "frame size ${width}x$height" }
        val w = width.toInt()
        val h = height.toInt()
        require(pixels.size >= w.toLong() * h * 4) { "frame $index: ${pixels.size} bytes for ${w}x$h RGBA pixels" }
        if (screenWidth == 0) {
            screenWidth = if (settings.width > 0) settings.width else w
            screenHeight = when {
                settings.height > 0 -> settings.height
                settings.width > 0 -> maxOf(1, Math.round(h.toDouble() * settings.width / w).toInt())
                else -> h
            }
        }
        var rgb = toRgb(pixels, w, h, posterizeBits(settings.quality.toInt()))
        if (w != screenWidth || h != screenHeight) {
            rgb = resize(rgb, w, h, screenWidth, screenHeight)
        }
        if (nextIndex < 0 || (index < nextIndex && framesWritten == 0)) {
            nextIndex = index
        } else if (index < nextIndex) {
            Log.e(TAG, "frame $index came after frame $nextIndex was written: left out")
            return
        }
        pending[index] = PendingFrame(rgb, presentationTimestamp)
        // a frame can go out once the frame after it (which tells its delay) is known
        while (true) {
            val current = pending[nextIndex] ?: break
            val following = pending[nextIndex + 1] ?: break
            writeFrame(current, delayCs(current.pts, following.pts))
            pending.remove(nextIndex)
            nextIndex++
        }
    }

    /**
     * Writes the frames still held and ends the GIF. Returns false when nothing could be written.
     */
    @Synchronized
    fun Finish(): Boolean {
        if (finished) return encoder != null
        finished = true
        return try {
            val rest = pending.values.toList()
            rest.forEachIndexed { i, frame ->
                val delay = if (i + 1 < rest.size) delayCs(frame.pts, rest[i + 1].pts) else lastDelayCs
                writeFrame(frame, delay)
            }
            pending.clear()
            encoder?.finishEncoding()
            stream?.close()
            encoder != null
        } catch (e: IOException) {
            Log.e(TAG, "Finish: ${e.message}")
            try { stream?.close() } catch (ignored: IOException) { }
            false
        } finally {
            stream = null
        }
    }

    private fun delayCs(pts: Double, nextPts: Double): Int {
        val cs = (nextPts * 100).roundToLong() - (pts * 100).roundToLong()
        return if (cs > 0) cs.toInt() else lastDelayCs
    }

    private fun writeFrame(frame: PendingFrame, delayCs: Int) {
        val enc = encoder ?: openEncoder()
        val quality = settings.quality.toInt()
        val options = ImageOptions()
            .setColorQuantizer(MedianCutQuantizer.INSTANCE)
            .setDitherer(if (quality >= 90 || quality <= 0) FloydSteinbergDitherer.INSTANCE else NearestColorDitherer.INSTANCE)
            .setDisposalMethod(DisposalMethod.DO_NOT_DISPOSE)
            .setDelay(delayCs * 10L, TimeUnit.MILLISECONDS)
        enc.addImage(frame.rgb, screenWidth, options)
        lastDelayCs = delayCs
        framesWritten++
    }

    private fun openEncoder(): GifEncoder {
        val path = savePath ?: throw IllegalStateException("setSavePath was not called")
        File(path).parentFile?.mkdirs()
        val fileStream = BufferedOutputStream(FileOutputStream(path))
        val repeat = settings.repeatCount
        // gifencoder always writes the NETSCAPE2.0 loop block; a GIF played once has none
        val out: OutputStream = if (repeat < 0) DropNetscapeBlock(fileStream) else fileStream
        stream = out
        val enc = GifEncoder(out, screenWidth, screenHeight, if (repeat < 0) 0 else repeat)
        encoder = enc
        return enc
    }

    /** Leaves out the 19 bytes of the NETSCAPE2.0 block that follow the 13 bytes of header and screen descriptor. */
    private class DropNetscapeBlock(out: OutputStream) : FilterOutputStream(out) {
        private var position = 0L
        private val held = ByteArrayOutputStream()

        override fun write(b: Int) {
            if (position in BLOCK_START until BLOCK_END) {
                held.write(b)
                if (position == BLOCK_END - 1) {
                    val block = held.toByteArray()
                    val isLoopBlock = block[0] == 0x21.toByte() && block[1] == 0xFF.toByte() && block[2] == 0x0B.toByte()
                    if (!isLoopBlock) out.write(block)
                }
            } else {
                out.write(b)
            }
            position++
        }

        override fun write(b: ByteArray, off: Int, len: Int) {
            if (position >= BLOCK_END) {
                out.write(b, off, len)
                position += len
            } else {
                for (i in off until off + len) write(b[i].toInt())
            }
        }

        companion object {
            const val BLOCK_START = 13L
            const val BLOCK_END = 32L
        }
    }

    companion object {
        private const val TAG = "Gifski"
        private const val DEFAULT_DELAY_CS = 10

        /** Bits kept per colour channel for a quality: the lower the quality, the fewer colours and bytes. */
        fun posterizeBits(quality: Int): Int = when {
            quality >= 100 || quality <= 0 -> 8
            quality >= 90 -> 6
            quality >= 80 -> 5
            quality >= 50 -> 4
            else -> 3
        }

        /** RGBA bytes to 0xRRGGBB ints, keeping [bits] bits per channel (alpha is premultiplied: shown over black). */
        fun toRgb(pixels: ByteArray, width: Int, height: Int, bits: Int): IntArray {
            val count = width * height
            val rgb = IntArray(count)
            val mask = (0xFF shl (8 - bits)) and 0xFF
            val half = if (bits < 8) 1 shl (7 - bits) else 0
            for (i in 0 until count) {
                val p = i * 4
                var r = pixels[p].toInt() and 0xFF
                var g = pixels[p + 1].toInt() and 0xFF
                var b = pixels[p + 2].toInt() and 0xFF
                if (bits < 8) {
                    r = minOf(255, (r and mask) + half)
                    g = minOf(255, (g and mask) + half)
                    b = minOf(255, (b and mask) + half)
                }
                rgb[i] = (r shl 16) or (g shl 8) or b
            }
            return rgb
        }

        /** Bilinear resize of 0xRRGGBB pixels. */
        fun resize(src: IntArray, sw: Int, sh: Int, dw: Int, dh: Int): IntArray {
            val dst = IntArray(dw * dh)
            val xRatio = sw.toDouble() / dw
            val yRatio = sh.toDouble() / dh
            for (y in 0 until dh) {
                val sy = ((y + 0.5) * yRatio - 0.5).coerceIn(0.0, (sh - 1).toDouble())
                val y0 = sy.toInt()
                val y1 = minOf(y0 + 1, sh - 1)
                val fy = sy - y0
                for (x in 0 until dw) {
                    val sx = ((x + 0.5) * xRatio - 0.5).coerceIn(0.0, (sw - 1).toDouble())
                    val x0 = sx.toInt()
                    val x1 = minOf(x0 + 1, sw - 1)
                    val fx = sx - x0
                    val c00 = src[y0 * sw + x0]
                    val c10 = src[y0 * sw + x1]
                    val c01 = src[y1 * sw + x0]
                    val c11 = src[y1 * sw + x1]
                    var out = 0
                    for (shift in intArrayOf(16, 8, 0)) {
                        val top = ((c00 shr shift) and 0xFF) * (1 - fx) + ((c10 shr shift) and 0xFF) * fx
                        val bottom = ((c01 shr shift) and 0xFF) * (1 - fx) + ((c11 shr shift) and 0xFF) * fx
                        val v = Math.round(top * (1 - fy) + bottom * fy).toInt().coerceIn(0, 255)
                        out = out or (v shl shift)
                    }
                    dst[y * dw + x] = out
                }
            }
            return dst
        }
    }
}
