/*
 * Loads the list of available typefaces from a remote service, downloads a chosen font file into
 * the local typeface directory, and turns a stored file into a Typeface. getTypefaceList and
 * downloadTypeface do their network work on the io scheduler and report through listener callbacks
 * on the main thread. downloadTypeface hands the response body to writeFileToDisk, whose progress,
 * completion and failure callbacks are bridged into an Observable. That way the caller's
 * DownloadListener receives the percentages in order, followed by completion with the local path.
 */
package com.peltator.gif.mvp.model

import android.graphics.Typeface
import com.common.component.utils.FileUtils
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.peltator.gif.bean.TypefaceBean
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.interfaces.DownloadListener
import com.peltator.gif.retrofit.DownloadService
import com.peltator.gif.retrofit.TypefaceService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import okhttp3.ResponseBody

class TextStickerModel {

    /**
     * A reply counts as success only when code is 0 and data is a non-empty list; a null or empty
     * list, any other code, or a request error all call onGetTypefaceListFailure.
     */
    fun getTypefaceList(listener: OnGetTypefaceListListener) {
        Retrofit.Builder()
            .baseUrl("http://typeface.example")
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(TypefaceService::class.java)
            .getTypefaceList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.code == 0) {
                    val data = result.data as List<TypefaceBean>?
                    if (data != null && data.isNotEmpty()) {
                        listener.onGetTypefaceListSuccess(data)
                    } else {
                        listener.onGetTypefaceListFailure()
                    }
                } else {
                    listener.onGetTypefaceListFailure()
                }
            }, {
                listener.onGetTypefaceListFailure()
            })
    }

    /**
     * 根据路径加载字体类型
     */
    fun loadTypeFace(path: String): Typeface? {
        // Returns null when no file exists at path; otherwise Typeface.createFromFile builds the
        // face from that file.
        val file = File(path)
        if (file.exists()) {
            return Typeface.createFromFile(file)
        }
        return null
    }

    /**
     * 下载字体文件
     */
    fun downloadTypeface(filePath: String, downloadListener: DownloadListener) {
        // Only the last segment of filePath names the local file, so a request for a/b/font.ttf is
        // stored as DIR_TYPEFACE plus font.ttf, while filePath itself is resolved against the
        // download base URL.
        val fileName = File(filePath).name

        val localFilePath = GifConstants.DIR_TYPEFACE + fileName
        if (!File(GifConstants.DIR_TYPEFACE).exists()) {
            File(GifConstants.DIR_TYPEFACE).mkdirs()
        }

        Retrofit.Builder()
            .baseUrl("http://downloads.example/gif/")
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(DownloadService::class.java)
            .downloadTtf(filePath)
            .subscribeOn(Schedulers.io())
            .flatMap {
                // Bridges writeFileToDisk's callbacks into the emitter: each percentage becomes
                // onNext, completion becomes onComplete, and a failure message becomes an
                // IllegalStateException error.
                Observable.create<Int> { emitter ->
                    writeFileToDisk(
                        "${GifConstants.DIR_TYPEFACE}$fileName",
                        it,
                        object : DownloadListener {
                            override fun onProgress(p: Int) {
                                emitter.onNext(p)
                            }

                            override fun onComplete(path: String) {
                                emitter.onComplete()
                            }

                            override fun onFail(errMsg: String) {
                                emitter.onError(IllegalStateException(errMsg))
                            }
                        })
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                downloadListener.onProgress(it)
            }, {
                // A null error message is reported as an empty string.
                downloadListener.onFail(it?.message ?: "")
            }, {
                // Reports localFilePath, the same path the file was written to, after every
                // progress value has been delivered.
                downloadListener.onComplete(localFilePath)
            })

    }


    /**
     * 将下载文件写入磁盘
     */
    fun writeFileToDisk(
        filePath: String,
        responseBody: ResponseBody,
        downloadListener: DownloadListener
    ) {
        // The whole body is read into memory with bytes() before writing, so progress measures the
        // copy to disk rather than the network transfer.
        val file = FileUtils.createFile(filePath)
        val fileSize = responseBody.contentLength()
        val bytes = responseBody.bytes()
        val byteInputStream = ByteArrayInputStream(bytes)

        var fileSizeDownloaded = 0L

        val outputStream = FileOutputStream(file)
        val buffer = ByteArray(100)

        try {
            var read = -1
            while (true) {
                read = byteInputStream.read(buffer)

                if (read == -1) {
                    break
                }

                // Progress is computed in Long, so fileSizeDownloaded * 100 cannot overflow Int;
                // for a 1000-byte body, after 300 bytes the listener receives 30.
                fileSizeDownloaded += read
                outputStream.write(buffer, 0, read)
                downloadListener.onProgress(
                    (fileSizeDownloaded * 100 / fileSize).toInt()
                )
            }
            downloadListener.onComplete(file.path)

            outputStream.close()
            byteInputStream.close()
        } catch (e: Exception) {
            // An exception in the copy loop is reported through onFail instead of being thrown to
            // the caller.
            downloadListener.onFail(e.localizedMessage)
        }

    }

    interface OnGetTypefaceListListener {
        fun onGetTypefaceListSuccess(typefaceList: List<TypefaceBean>)
        fun onGetTypefaceListFailure()
    }

}
