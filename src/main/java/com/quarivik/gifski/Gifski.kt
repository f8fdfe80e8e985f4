package com.quarivik.gifski

import android.graphics.Bitmap
import android.util.Log
import com.squareup.gifencoder.Ditherer
import com.squareup.gifencoder.DisposalMethod
import com.squareup.gifencoder.GifEncoder
import com.squareup.gifencoder.ImageOptions
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.FilterOutputStream
import java.io.IOException
import java.io.OutputStream
import java.nio.ByteBuffer
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import kotlin.math.roundToLong

/**
 * The maker's GIF encoder: frames come in as RGBA bytes with their presentation time stamps (seconds),
 * go out as an animated GIF at the path given by [setSavePath] when [Finish] is called.
 *
 * Each frame shows until the time stamp of the next one (rounded to the GIF's hundredths of a second,
 * without drifting); the last frame keeps the delay of the one before it. Frames are written in the order
 * of their index, so they may arrive out of order. Each frame gets its own palette of at most 256 colours
 * (median cut over a colour histogram, Floyd-Steinberg dithering at quality 90 and up); the GIF blocks and
 * the LZW coding are written by com.squareup.gifencoder. The loop count comes from [GifskiSettings.repeat].
 * Fully transparent pixels are left clear (each frame's transparent colour); other alpha is shown over black.
 */
class Gifski(private val settings: GifskiSettings) {

    private class PendingFrame(val rgb: IntArray, val pts: Double)

    private var savePath: String? = null
    private var stream: OutputStream? = null
    private val held = ByteArrayOutputStream()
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
            stream?.let { held.writeTo(it) }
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
        val indexed = quantize(frame.rgb, screenWidth, dither = quality >= 90 || quality <= 0)
        // transparent pixels get a colour the frame doesn't use, whose index goes in the graphic control extension
        var key = -1
        if (CLEAR in indexed) {
            val used = BooleanArray(MAX_COLORS)
            for (c in indexed) if (c in 0 until MAX_COLORS) used[c] = true
            key = used.indexOfFirst { !it }
            for (i in indexed.indices) if (indexed[i] == CLEAR) indexed[i] = key
        }
        // the frame has 256 colours at most now, so gifencoder neither quantizes nor dithers it again
        val options = ImageOptions()
            .setDitherer(KEEP_COLORS)
            .setDisposalMethod(DisposalMethod.DO_NOT_DISPOSE)
            .setDelay(delayCs * 10L, TimeUnit.MILLISECONDS)
        val at = held.size()
        enc.addImage(indexed, screenWidth, options)
        val bytes = held.toByteArray().also { held.reset() }
        if (key >= 0) {
            // gifencoder writes no transparency: the flag and index go in the 8 bytes of the extension, followed by
            // the image descriptor (10 bytes) and the frame's colour table. Its DO_NOT_DISPOSE is written 0x08, which
            // reads as disposal 2 (restore to background): kept, so no frame shows through another's clear pixels
            bytes[at + 3] = (bytes[at + 3].toInt() or 1).toByte()
            bytes[at + 6] = (0 until MAX_COLORS).first { i -> (0..2).all { bytes[at + 18 + i * 3 + it] == (key shr (16 - it * 8)).toByte() } }.toByte()
        }
        stream!!.write(bytes)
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
        val enc = GifEncoder(held, screenWidth, screenHeight, if (repeat < 0) 0 else repeat)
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
        private const val MAX_COLORS = 256
        /** a fully transparent pixel among the 0xRRGGBB ones */
        private const val CLEAR = 0x1000000

        private val KEEP_COLORS = Ditherer { image, _ -> image }

        /**
         * Reduces 0xRRGGBB pixels to at most 256 colours: median cut over a 5-bit-per-channel histogram,
         * palette entries are the mean colours of their boxes, pixels go to the nearest entry
         * (with Floyd-Steinberg error diffusion when [dither]).
         */
        fun quantize(rgb: IntArray, width: Int, dither: Boolean): IntArray {
            val distinct = HashSet<Int>()
            for (c in rgb) {
                distinct.add(c)
                if (distinct.size > MAX_COLORS) break
            }
            if (distinct.size <= MAX_COLORS) return rgb

            val count = IntArray(32768)
            val sumR = LongArray(32768)
            val sumG = LongArray(32768)
            val sumB = LongArray(32768)
            for (c in rgb) {
                if (c == CLEAR) continue
                val r = (c shr 16) and 0xFF
                val g = (c shr 8) and 0xFF
                val b = c and 0xFF
                val key = ((r shr 3) shl 10) or ((g shr 3) shl 5) or (b shr 3)
                count[key]++
                sumR[key] += r.toLong()
                sumG[key] += g.toLong()
                sumB[key] += b.toLong()
            }
            var bins = (0 until 32768).filter { count[it] > 0 }.toIntArray()
            val boxes = ArrayList<IntArray>()
            boxes.add(bins)
            val colours = if (CLEAR in rgb) MAX_COLORS - 1 else MAX_COLORS // the transparent pixels take one
            while (boxes.size < colours) {
                // split the box with the widest colour range (ties: the most pixels)
                var best = -1
                var bestRange = 0
                var bestAxis = 0
                for ((i, box) in boxes.withIndex()) {
                    if (box.size < 2) continue
                    for (axis in 0..2) {
                        val shift = 10 - axis * 5
                        var lo = 31
                        var hi = 0
                        for (k in box) {
                            val v = (k shr shift) and 31
                            if (v < lo) lo = v
                            if (v > hi) hi = v
                        }
                        if (hi - lo > bestRange) {
                            bestRange = hi - lo
                            best = i
                            bestAxis = axis
                        }
                    }
                }
                if (best < 0) break
                val shift = 10 - bestAxis * 5
                val sorted = boxes[best].sortedBy { (it shr shift) and 31 }
                val total = sorted.sumOf { count[it].toLong() }
                var acc = 0L
                var cut = 1
                for ((j, k) in sorted.withIndex()) {
                    acc += count[k]
                    if (acc * 2 >= total) {
                        cut = (j + 1).coerceIn(1, sorted.size - 1)
                        break
                    }
                }
                boxes[best] = sorted.subList(0, cut).toIntArray()
                boxes.add(sorted.subList(cut, sorted.size).toIntArray())
            }
            val palette = IntArray(boxes.size)
            for ((i, box) in boxes.withIndex()) {
                var n = 0L
                var r = 0L
                var g = 0L
                var b = 0L
                for (k in box) {
                    n += count[k]
                    r += sumR[k]
                    g += sumG[k]
                    b += sumB[k]
                }
                palette[i] = (((r / n).toInt()) shl 16) or (((g / n).toInt()) shl 8) or (b / n).toInt()
            }

            val nearest = IntArray(32768) { -1 }
            fun lookup(r: Int, g: Int, b: Int): Int {
                val key = ((r shr 3) shl 10) or ((g shr 3) shl 5) or (b shr 3)
                var p = nearest[key]
                if (p < 0) {
                    val cr = (r and 0xF8) or 4
                    val cg = (g and 0xF8) or 4
                    val cb = (b and 0xF8) or 4
                    var bestDist = Int.MAX_VALUE
                    for (c in palette) {
                        val dr = ((c shr 16) and 0xFF) - cr
                        val dg = ((c shr 8) and 0xFF) - cg
                        val db = (c and 0xFF) - cb
                        val d = dr * dr * 3 + dg * dg * 4 + db * db * 2
                        if (d < bestDist) {
                            bestDist = d
                            p = c
                        }
                    }
                    nearest[key] = p
                }
                return p
            }

            val out = IntArray(rgb.size)
            if (!dither) {
                for (i in rgb.indices) {
                    val c = rgb[i]
                    out[i] = if (c == CLEAR) CLEAR else lookup((c shr 16) and 0xFF, (c shr 8) and 0xFF, c and 0xFF)
                }
                return out
            }
            val height = rgb.size / width
            // error rows (current and next) per channel, in 1/16ths
            var errCur = IntArray((width + 2) * 3)
            var errNext = IntArray((width + 2) * 3)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    val i = y * width + x
                    val c = rgb[i]
                    if (c == CLEAR) { out[i] = CLEAR; continue }
                    val e = (x + 1) * 3
                    val r = (((c shr 16) and 0xFF) + errCur[e] / 16).coerceIn(0, 255)
                    val g = (((c shr 8) and 0xFF) + errCur[e + 1] / 16).coerceIn(0, 255)
                    val b = ((c and 0xFF) + errCur[e + 2] / 16).coerceIn(0, 255)
                    val p = lookup(r, g, b)
                    out[i] = p
                    val er = r - ((p shr 16) and 0xFF)
                    val eg = g - ((p shr 8) and 0xFF)
                    val eb = b - (p and 0xFF)
                    errCur[e + 3] += er * 7; errCur[e + 4] += eg * 7; errCur[e + 5] += eb * 7
                    errNext[e - 3] += er * 3; errNext[e - 2] += eg * 3; errNext[e - 1] += eb * 3
                    errNext[e] += er * 5; errNext[e + 1] += eg * 5; errNext[e + 2] += eb * 5
                    errNext[e + 3] += er; errNext[e + 4] += eg; errNext[e + 5] += eb
                }
                val t = errCur
                errCur = errNext
                errNext = t
                errNext.fill(0)
            }
            return out
        }

        /** Bits kept per colour channel for a quality: the lower the quality, the fewer colours and bytes. */
        fun posterizeBits(quality: Int): Int = when {
            quality >= 100 || quality <= 0 -> 8
            quality >= 90 -> 6
            quality >= 80 -> 5
            quality >= 50 -> 4
            else -> 3
        }

        /**
         * Where red, green and blue sit in the 4 bytes of a pixel that Bitmap.copyPixelsToBuffer (the callers'
         * source of "RGBA") writes: R, G, B on devices; a host whose Skia keeps pixels as B, G, R, A (such as
         * Robolectric's native graphics on a desktop) gives another order, found by copying one known pixel.
         */
        val channelOffsets: IntArray by lazy {
            try {
                val probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                probe.eraseColor(0xFF112233.toInt())
                val buffer = ByteBuffer.allocate(probe.byteCount)
                probe.copyPixelsToBuffer(buffer)
                probe.recycle()
                val bytes = buffer.array()
                val offsets = intArrayOf(bytes.indexOf(0x11), bytes.indexOf(0x22), bytes.indexOf(0x33))
                if (offsets.all { it in 0..3 }) offsets else intArrayOf(0, 1, 2)
            } catch (t: Throwable) {
                intArrayOf(0, 1, 2)
            }
        }

        /** RGBA bytes to 0xRRGGBB ints, keeping [bits] bits per channel (alpha is premultiplied: shown over black; fully transparent: [CLEAR]). */
        fun toRgb(pixels: ByteArray, width: Int, height: Int, bits: Int): IntArray {
            val count = width * height
            val rgb = IntArray(count)
            val mask = (0xFF shl (8 - bits)) and 0xFF
            val half = if (bits < 8) 1 shl (7 - bits) else 0
            val (ro, go, bo) = channelOffsets
            for (i in 0 until count) {
                val p = i * 4
                if (pixels[p + 6 - ro - go - bo].toInt() == 0) { rgb[i] = CLEAR; continue }
                var r = pixels[p + ro].toInt() and 0xFF
                var g = pixels[p + go].toInt() and 0xFF
                var b = pixels[p + bo].toInt() and 0xFF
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
                    for (shift in intArrayOf(24, 16, 8, 0)) {
                        val top = ((c00 shr shift) and 0xFF) * (1 - fx) + ((c10 shr shift) and 0xFF) * fx
                        val bottom = ((c01 shr shift) and 0xFF) * (1 - fx) + ((c11 shr shift) and 0xFF) * fx
                        val v = Math.round(top * (1 - fy) + bottom * fy).toInt().coerceIn(0, 255)
                        out = out or (v shl shift)
                    }
                    dst[y * dw + x] = if (out ushr 24 != 0) CLEAR else out
                }
            }
            return dst
        }
    }
}
