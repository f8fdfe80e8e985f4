/*
 * Fetches template lists from the sticker resource service and makes sure every GIF frame archive
 * and sticker asset a template needs is on local storage. getTemplateList maps the service reply
 * to OnGetTemplateListListener callbacks on the main thread. downloadTemplateResource first checks
 * a cache: each URL hashes to a directory, and a non-empty directory counts as already fetched.
 * Only missing items are downloaded on the io scheduler; zip archives are extracted into their
 * directory and images are saved as single files. The listener hears success once a result exists
 * for every requested item, and writeFileToDisk is the stream copy both download branches share.
 */
package com.peltator.gif.mvp.model

import android.annotation.SuppressLint
import com.common.component.utils.FileUtils
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.peltator.gif.bean.StickerInfoBean
import com.peltator.gif.bean.TemplateBean
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.mvp.presenter.DownloadResource
import com.peltator.gif.mvp.presenter.DownloadResult
import com.peltator.gif.mvp.presenter.TemplatePresenter
import com.peltator.gif.retrofit.StickerResourceService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds no fields; every call builds its own Retrofit client, and callers keep the returned
 * Disposable to cancel the work.
 */
class TemplateModel {

    /**
     * Requests templates with the given skip, limit and cid; a reply with code 0 passes its data
     * to onGetTemplateListSuccess, while any other code or a transport or parsing error calls
     * onGetTemplateListFailure, both on the main thread.
     */
    fun getTemplateList(skip: Int, limit: Int, cid: String, listener: OnGetTemplateListListener): Disposable {
        return Retrofit.Builder()
                .baseUrl("http://api.example")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(StickerResourceService::class.java)
                .getTemplateList(skip, limit, cid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == 0) {
                        listener.onGetTemplateListSuccess(it.data as List<TemplateBean>)
                    } else {
                        listener.onGetTemplateListFailure()
                    }
                }, {
                    listener.onGetTemplateListFailure()
                })

    }

    /**
     * Returns null when nothing needs downloading, after calling onDownloadSuccess synchronously;
     * otherwise returns the Disposable of the running downloads. A null list counts as empty, so
     * two null lists report success at once with an empty result list.
     */
    @SuppressLint("CheckResult")
    fun downloadTemplateResource(gifZipUrl: List<String>?, stickerList: List<StickerInfoBean>?, downloadListener: TemplatePresenter.DownloadListener): Disposable? {
        // Collects one result per requested item, cached or downloaded; its size reaching the
        // total request count is the completion test used here and again in doOnNext.
        val downloadTotalList = ArrayList<DownloadResult>()

        // Only items whose cache directory is empty end up here.
        val downloadList = ArrayList<DownloadResource>()
        // Each GIF archive gets a directory named after the absolute hash of its URL, so the same
        // URL always maps to the same directory and a repeat request reuses it.
        gifZipUrl?.forEachIndexed { index, path ->
            val savePath = GifConstants.DIR_TEMPLATE_FRAMES + Math.abs(path.hashCode()).toString()
            File(savePath).apply {
                if (!exists()) {
                    mkdirs()
                }
            }

            // A directory with at least one file is taken as an earlier finished extraction and
            // used as it is; frame archives are always queued as zip downloads.
            if (!File(savePath).listFiles().isNullOrEmpty()) {
                downloadTotalList.add(DownloadResult(savePath, false, index, null))
            } else {
                downloadList.add(DownloadResource(path, false, true, index, null))
            }
        }

        // Picks the URL by stickerType: 0 and 2 use customizeStickerImageUrl, 6 uses
        // dongTaiTextZipUrl, and any other value uses stickerImageUrl.
        stickerList?.forEachIndexed { index, stickerInfo ->
            val path = when (stickerInfo.stickerType) {
                0, 2 -> stickerInfo.customizeStickerImageUrl
                6 -> stickerInfo.dongTaiTextZipUrl
                else -> stickerInfo.stickerImageUrl
            }

            val savePath = GifConstants.DIR_STICKER + Math.abs(path.hashCode())
            File(savePath).apply {
                if (!exists()) {
                    mkdirs()
                }
            }

            // Types 5 and 6 are archives to extract; every other type is fetched as a single image
            // file.
            val isZip = stickerInfo.stickerType == 5 || stickerInfo.stickerType == 6

            if (!File(savePath).listFiles().isNullOrEmpty()) {
                downloadTotalList.add(DownloadResult(savePath, true, index, stickerInfo))
            } else {
                // A sticker with a null or empty URL is not downloaded but still gets a result
                // with the directory for its path hash, so the completion count can still reach
                // the total.
                if (!path.isNullOrEmpty()) {
                    downloadList.add(DownloadResource(path, true, isZip, index, stickerInfo))
                } else {
                    downloadTotalList.add(DownloadResult(savePath, true, index, stickerInfo))
                }
            }
        }

        // Example: 2 GIF URLs and 3 stickers give a total of 5; if all 5 were cache hits or
        // empty-URL stickers, the listener is told now and no request is made.
        if (downloadTotalList.size == (gifZipUrl?.size ?: 0) + (stickerList?.size ?: 0)) {
            downloadListener.onDownloadSuccess(downloadTotalList)
            return null
        }

        // flatMap runs downloads concurrently, so results arrive in completion order after the
        // cached ones; the index and stickerInfo in each DownloadResult tie it back to its source
        // item.
        return Observable
                .fromIterable(downloadList)
                .flatMap{ downloadRes ->
                    Observable.create<DownloadResult>{ e ->
                        Retrofit.Builder()
                                .baseUrl("http://api.example")
                                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                .addConverterFactory(GsonConverterFactory.create())
                                .build()
                                .create(StickerResourceService::class.java)
                                .download(downloadRes.url)
                                .subscribeOn(Schedulers.io())
                                .flatMap {
                                    // Runs once the response body arrives, on the io thread, so
                                    // disk writes and extraction stay off the main thread. An
                                    // exception thrown here, including one rethrown by
                                    // writeFileToDisk, becomes an error of this Observable and
                                    // ends in onDownloadFailure.
                                    Observable.create<DownloadResult>{ emitter ->
                                        if (downloadRes.isZip) {
                                            // Recomputes the same hashed directory chosen during
                                            // the cache check, so extracted files land where the
                                            // next call looks for them.
                                            val zipFileDir = if (downloadRes.isSticker) {
                                                GifConstants.DIR_STICKER + Math.abs(downloadRes.url.hashCode())

                                            } else {
                                                GifConstants.DIR_TEMPLATE_FRAMES + Math.abs(downloadRes.url.hashCode())
                                            }

                                            File(zipFileDir).apply {
                                                if (!exists()) {
                                                    mkdirs()
                                                }
                                            }

                                            // The archive is saved beside its directory as the
                                            // directory path plus .zip and is left there after
                                            // extraction.
                                            val zipSavePath = "$zipFileDir${".zip"}"

                                            writeFileToDisk(zipSavePath, it)

                                            val zipInputStream = ZipInputStream(FileInputStream(zipSavePath))
                                            var zipEntry: ZipEntry? = null
                                            // Reads entries until nextEntry returns null;
                                            // directory entries and entries without a name are
                                            // skipped.
                                            while (true) {
                                                zipEntry = zipInputStream.nextEntry ?: break
                                                val entryName = zipEntry.name ?: null
                                                if (entryName != null && !zipEntry.isDirectory) {

                                                    // Entries are flattened into the target directory by file name
                                                    val fileItem: String = File(zipFileDir + File.separator + entryName).name

                                                    // Entries with the same file name in different
                                                    // folders write to the same file, and the later one
                                                    // replaces the earlier.
                                                    val saveFile = File(zipFileDir + File.separator + fileItem)
                                                    if (!saveFile.exists()) {
                                                        saveFile.parentFile.mkdirs()
                                                        saveFile.createNewFile()
                                                    }

                                                    val fos = FileOutputStream(saveFile)
                                                    val buffer = ByteArray(1024)
                                                    var read = -1
                                                    // zipInputStream.read returns -1 at the end of the
                                                    // current entry, so this loop copies exactly one
                                                    // entry before the outer loop advances.
                                                    while (true) {
                                                        read = zipInputStream.read(buffer)
                                                        if (read == -1) {
                                                            break
                                                        }
                                                        fos.write(buffer, 0, read)
                                                        fos.flush()
                                                    }
                                                    fos.close()
                                                }
                                            }
                                            zipInputStream.close()

                                            // Reports the directory holding the extracted files,
                                            // the same value a cache hit reports for this URL.
                                            emitter.onNext(
                                                DownloadResult(
                                                    zipFileDir,
                                                    downloadRes.isSticker,
                                                    downloadRes.index,
                                                    downloadRes.stickerInfo
                                                )
                                            )
                                            emitter.onComplete()
                                        } else {
                                            // Only stickers reach this branch, because every frame
                                            // archive is queued with isZip true, so the sticker
                                            // directory is used without checking isSticker.
                                            val rootSaveDir = File(GifConstants.DIR_STICKER + Math.abs(downloadRes.url.hashCode()))
                                            if (!rootSaveDir.exists()) {
                                                rootSaveDir.mkdirs()
                                            }

                                            // The extension is .png when the URL contains .png in
                                            // any letter case, otherwise .jpeg; the file name is
                                            // the same URL hash as its directory.
                                            val filePostfix = if (downloadRes.url.contains(
                                                            ".png",
                                                            true
                                                    )
                                            ) ".png" else ".jpeg"
                                            val savePath =
                                                "${rootSaveDir.absolutePath}${File.separator}${Math.abs(
                                                        downloadRes.url.hashCode()
                                                )}${filePostfix}"
                                            writeFileToDisk(savePath, it)
                                            // As with a cache hit, the result points to the
                                            // directory rather than the image file.
                                            emitter.onNext(
                                                DownloadResult(
                                                    rootSaveDir.absolutePath,
                                                    downloadRes.isSticker,
                                                    downloadRes.index,
                                                    downloadRes.stickerInfo
                                                )
                                            )
                                            emitter.onComplete()
                                        }
                                    }

                                }
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext {
                                    // Forwards each result of the inner request to the outer
                                    // flatMap; an inner error is passed on through e.onError.
                                    e.onNext(it)
                                }
                                .subscribe({}, { e.onError(it) })
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // Runs on the main thread, so appends to downloadTotalList never overlap;
                    // success fires once the list holds a result for every requested item, cached
                    // ones included.
                    downloadTotalList.add(it)
                    if (downloadTotalList.size == (gifZipUrl?.size ?: 0) + (stickerList?.size ?: 0)) {
                        downloadListener.onDownloadSuccess(downloadTotalList)
                    }
                }
                .subscribe({}, {
                    // The first failed download ends the whole stream, so the listener gets one
                    // failure and no later results.
                    downloadListener.onDownloadFailure()
                })
    }

    /**
     * Copies the response body in 1 KB chunks into a file created by FileUtils.createFile. Both
     * streams are closed on success and on failure, and the exception is rethrown so the calling
     * Observable fails.
     */
    private fun writeFileToDisk(filePath: String, responseBody: ResponseBody) {
        val file = FileUtils.createFile(filePath)
        val inputStream = responseBody.byteStream()
        val outputStream = FileOutputStream(file)
        val buffer = ByteArray(1024)
        var read = -1
        try {
            while (true) {
                read = inputStream.read(buffer)
                if (read == -1) {
                    break
                }
                outputStream.write(buffer, 0, read)
                outputStream.flush()
            }
            outputStream.close()
            inputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
            outputStream.close()
            inputStream.close()
            throw e
        }
    }

    interface OnGetTemplateListListener {
        fun onGetTemplateListSuccess(templateList: List<TemplateBean>)
        fun onGetTemplateListFailure()
    }

    interface OnUnZipFileListener {
        fun onUnZipFileSuccess(resourceList: List<String>)
        fun onUnZipFileFailure()
    }

}
