package com.peltator.gif.mvp.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import android.util.SparseArray
import com.common.component.utils.BitmapUtils
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.peltator.gif.bean.GifLoop
import com.peltator.gif.bean.GifQuality
import com.peltator.gif.bean.SelfieStickerBean
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.retrofit.KouTuService
import com.peltator.gif.retrofit.StickerResourceService
import com.quarivik.gifski.Gifski
import com.quarivik.gifski.GifskiSettings
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.net.URL
import java.nio.ByteBuffer

class SelfieModel {

    companion object {
        /**
         * The system property that names the cut-out server (KouTuService), KouTuService.BASE_URL when unset. That
         * fixed address of the maker's own network is never connected to: it is called only through a proxy
         * (http.proxyHost, the backend replacement's setting); without one there is no cut-out.
         */
        const val KOUTU_BASE_URL_PROPERTY = "gif.koutu.baseUrl"
    }

    private fun stickerService(): StickerResourceService = Retrofit.Builder()
        .baseUrl(StickerResourceService.BASE_URL)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(StickerResourceService::class.java)

    /** the emoji stickers, [skip] and [limit] paging the list; null when the list can't be had */
    fun getSelfieSticker(skip: Int, limit: Int, onResult: (List<SelfieStickerBean>?) -> Unit): Disposable? {
        return stickerService().getSelfieStickerList(skip, limit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onResult(if (it.code == 0) it.data else null)
            }, {
                Log.e("SelfieModel", "getSelfieSticker", it)
                onResult(null)
            })
    }

    /**
     * The recorded frames (in key order) as one GIF of [period] ms a frame, the size of the first frame.
     * [onProgress] gets 0-100; [onResult] the GIF's path and whether it was made.
     */
    fun saveAsGif(
        bitmapArray: SparseArray<Bitmap>,
        period: Int,
        onProgress: (Int) -> Unit,
        onResult: (String?, Boolean) -> Unit
    ): Disposable? {
        val frames = (0 until bitmapArray.size()).mapNotNull { bitmapArray.valueAt(it) }
        if (frames.isEmpty()) {
            onResult(null, false)
            return null
        }
        val width = frames[0].width
        val height = frames[0].height
        val path = "${GifConstants.DIR_GIF}selfie_${System.currentTimeMillis()}_${width}x$height.gif"
        return Observable.create<Int> { emitter ->
            File(GifConstants.DIR_GIF).let { if (!it.exists()) it.mkdirs() }
            val gifski = Gifski(GifskiSettings().apply {
                this.width = width
                this.height = height
                this.quality = GifQuality.SUPER_DEFINITION.quality().toByte()
                this.repeat = GifLoop.INFINITY.loopCount().toChar()
            })
            try {
                gifski.setSavePath(path)
                frames.forEachIndexed { index, frame ->
                    val bitmap = if (frame.width == width && frame.height == height && frame.config == Bitmap.Config.ARGB_8888) frame
                    else Bitmap.createScaledBitmap(frame.copy(Bitmap.Config.ARGB_8888, false), width, height, true)
                    val buffer = ByteBuffer.allocate(bitmap.byteCount)
                    bitmap.copyPixelsToBuffer(buffer)
                    gifski.addFrameRGBA(index, width, height, buffer.array(), index * period / 1000.0)
                    emitter.onNext((index + 1) * 100 / frames.size)
                }
            } finally {
                gifski.Finish()
            }
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onProgress(it) }, {
                Log.e("SelfieModel", "saveAsGif", it)
                onResult(null, false)
            }, {
                onResult(path, File(path).length() > 0)
            })
    }

    /** the recorded frames as PNG files, in key order */
    fun saveFrame(bitmapArray: SparseArray<Bitmap>, onResult: (ArrayList<String>) -> Unit): Disposable? {
        return Observable.fromCallable {
            val dir = GifConstants.DIR_SELFIE_FRAME
            val stamp = System.currentTimeMillis()
            val paths = ArrayList<String>()
            (0 until bitmapArray.size()).forEach { index ->
                BitmapUtils.saveBitmap(bitmapArray.valueAt(index), dir, "${stamp}_$index.png", Bitmap.CompressFormat.PNG)
                    ?.let { paths.add(it) }
            }
            paths
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onResult(it) }, {
                Log.e("SelfieModel", "saveFrame", it)
                onResult(arrayListOf())
            })
    }

    /**
     * The cut-out of a photo (KouTuService): [onResult] gets the background (the photo less the person) and the
     * foreground (the person), or nulls when there is no cut-out server set or it fails.
     */
    fun cutOut(photo: File, onResult: (Bitmap?, Bitmap?) -> Unit): Disposable? {
        val baseUrl = System.getProperty(KOUTU_BASE_URL_PROPERTY) ?: KouTuService.BASE_URL
        if (baseUrl.trimEnd('/') == KouTuService.BASE_URL && System.getProperty("http.proxyHost").isNullOrEmpty()) {
            onResult(null, null)
            return null
        }
        val service = Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(KouTuService::class.java)
        val part = MultipartBody.Part.createFormData(
            "file", photo.name, RequestBody.create(MediaType.parse("image/*"), photo)
        )
        return service.kouTu(mapOf("type" to "selfie"), part)
            .map {
                if (it.code != 0) throw IllegalStateException(it.msg)
                val original = BitmapFactory.decodeFile(photo.absolutePath)
                val mask = loadBitmap(it.data.mask)
                val foreground = loadBitmap(it.data.forground)
                Pair(background(original, mask), foreground)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onResult(it.first, it.second) }, {
                Log.e("SelfieModel", "cutOut", it)
                onResult(null, null)
            })
    }

    /** an image given as a URL or as Base64 (a data: URL or bare) */
    private fun loadBitmap(value: String): Bitmap? {
        if (value.startsWith("http://") || value.startsWith("https://")) {
            return URL(value).openStream().use { BitmapFactory.decodeStream(it) }
        }
        val bytes = Base64.decode(value.substringAfter("base64,"), Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /** the photo where the mask (the person, opaque or white) is not: the background layer */
    private fun background(original: Bitmap?, mask: Bitmap?): Bitmap? {
        if (original == null) return null
        val result = original.copy(Bitmap.Config.ARGB_8888, true)
        if (mask == null) return result
        val scaled = Bitmap.createScaledBitmap(mask, result.width, result.height, true)
        val pixels = IntArray(result.width * result.height)
        val maskPixels = IntArray(pixels.size)
        result.getPixels(pixels, 0, result.width, 0, 0, result.width, result.height)
        scaled.getPixels(maskPixels, 0, result.width, 0, 0, result.width, result.height)
        for (i in pixels.indices) {
            val m = maskPixels[i]
            val alpha = m ushr 24
            val level = if (alpha < 255) alpha else (m and 0xFF)
            if (level > 127) pixels[i] = 0
        }
        result.setPixels(pixels, 0, result.width, 0, 0, result.width, result.height)
        return result
    }
}
