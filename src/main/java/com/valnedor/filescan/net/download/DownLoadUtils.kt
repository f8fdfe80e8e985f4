/*
 * Downloads a URL as a cold Flow of DownLoadStates that runs on the IO dispatcher. download builds
 * a Retrofit client and fetches the streamed body. It then asks dowloadBuildToOutputStream where
 * to write, and copies the body in 8 KB chunks. It emits a progress state after each chunk and a
 * success state with a Uri at the end. The IDowloadBuild picks the target: an explicit File first,
 * then a Uri, otherwise a file in the app's files directory.
 */
package com.valnedor.filescan.net.download

import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object DownLoadUtils {
    private const val BUFFER_SIZE = 8192

    fun download(url: String, build: IDowloadBuild): Flow<DownLoadStates> {
        return flow {
            // Retrofit requires a base URL, but @Url replaces it when url is absolute.
            val retrofit = Retrofit.Builder()
                .baseUrl("http://download.example")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            val downLoadService = retrofit.create(DownLoadService::class.java)
            val response = downLoadService.downloadFile(url)
            // Retrofit returns a null body for unsuccessful responses, so HTTP errors end the flow
            // with a DownloadError instead of throwing.
            val responseBody = response.body()
            if (responseBody == null) {
                emit(DownLoadStates.DownloadError(RuntimeException("下载出错")))
                return@flow
            }
            val length = responseBody.contentLength()
            val input = responseBody.byteStream()
            val mineType = responseBody.contentType().toString()
            // Failures opening the target become a DownloadError rather than an exception from the
            // flow.
            val info = try {
                dowloadBuildToOutputStream(build, mineType)
            } catch (e: Exception) {
                Log.e("refresh", "" + e)
                emit(DownLoadStates.DownloadError(e))
                return@flow
            }

            val output = info.ops

            // ContentResolver.openOutputStream can return null, which is also reported as an
            // error.
            if (output == null) run {
                emit(DownLoadStates.DownloadError(RuntimeException("下载出错")))
                return@flow
            }
            val data = ByteArray(BUFFER_SIZE)
            var count: Int
            var total = 0
            val bufferedInputStream = BufferedInputStream(input, BUFFER_SIZE)
            count = bufferedInputStream.read(data, 0, BUFFER_SIZE)
            while (count != -1) {
                output.write(data, 0, count)
                total += count
                // For example, 4096 of 16384 bytes gives 0.25; an unknown contentLength of -1
                // makes the value negative.
                val process = total.toFloat() / length.toFloat()
                val downProcress = DownLoadStates.DownloadProcess(total.toLong(), length, process)
                emit(downProcress)
                count = bufferedInputStream.read(data, 0, BUFFER_SIZE)
            }
            bufferedInputStream.close()
            output.close()
            input.close()
            // A Uri target is reported as-is; otherwise the written File is wrapped with
            // Uri.fromFile.
            info.uri?.let {
                emit(DownLoadStates.DownloadSuccess(it))
            } ?: emit(
                DownLoadStates.DownloadSuccess(
                    Uri.fromFile(
                        info.file
                    )
                )
            )
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Pairs the opened stream with the target it writes to, either file or uri.
     */
    private class DowloadInfo(
        val ops: OutputStream?,
        val file: File? = null,
        val uri: Uri? = null
    )

    /**
     * 获取存储outputstream
     */
    private fun dowloadBuildToOutputStream(
        build: IDowloadBuild,
        contentType: String
    ): DowloadInfo {
        /**
         * getUri is queried first, but a non-null getDowloadFile still takes priority over it.
         */
        val cxt = build.getContext()
        val uri = build.getUri(contentType)
        build.getDowloadFile()?.let {
            return DowloadInfo(FileOutputStream(it), it)
        }
        if (uri != null) {
            return DowloadInfo(cxt.contentResolver.openOutputStream(uri), uri = uri)
        }
        /**
         * For application/pdf the extension is pdf, so a generated name looks like
         * <currentTimeMillis>.pdf.
         */
        val fileExp = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType)
        val fileName = build.getFileName().takeUnless { it.isNullOrBlank() } ?: run {
            "${System.currentTimeMillis()}.$fileExp"
        }
        val file = File(cxt.filesDir.toString(), fileName)
        return DowloadInfo(FileOutputStream(file), file)
    }
}
