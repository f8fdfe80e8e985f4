/*
 * Presenter that supplies sticker frame lists and custom sticker records to the attached view.
 * unZipFile reports files already in the target directory as a ready cache. Otherwise it downloads
 * a zip through Retrofit, writes it to disk, extracts every file entry into that directory and
 * reports the name-sorted paths with the frame delay. extractGif gets frames from GifExtractModel
 * and reports them through the same view callback. Custom stickers are read, inserted and
 * reordered on the io scheduler through a lazily created DAO, and their results come back on the
 * main thread.
 */
package com.peltator.gif.mvp.presenter

import androidx.fragment.app.Fragment

import com.common.component.base.BasePresenter
import com.common.component.utils.FileUtils
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.luck.picture.lib.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.StickerResourceBean
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.db.AppDatabase
import com.peltator.gif.db.bean.CustomStickerBean
import com.peltator.gif.mvp.contract.DrawableStickerContract
import com.peltator.gif.mvp.model.DrawableStickerModel
import com.peltator.gif.mvp.model.GifExtractModel
import com.peltator.gif.retrofit.StickerResourceService

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

import okhttp3.ResponseBody

import pl.droidsonroids.gif.GifDrawable

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DrawableStickerPresenter : BasePresenter<DrawableStickerContract.View>(), DrawableStickerContract.Presenter {

    /**
     * Forwards the model's success list or failure straight to the view; the disposable the model
     * returns, if any, is tracked by addSubscription.
     */
    override fun getStickerList() {
        mModel.getStickerResourceList(object : DrawableStickerModel.OnGetStickerListListener {
            override fun onGetStickerListSuccess(stickerList: List<StickerResourceBean>) {
                mRootView?.onGetStickerListSuccess(stickerList)
            }

            override fun onGetStickerListFailure() {
                mRootView?.onGetStickerListFailure()
            }
        })?.let { addSubscription(it) }
    }

    override fun unZipFile(url: String, unZipFileDir: String, imageDelay: Double) {
        val dir = File(unZipFileDir)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val files = dir.listFiles()
        // Any file in the directory counts as a finished extraction, so nothing is downloaded; a
        // folder holding 2.png and 1.png is reported at once in the order FileUtils.orderByName
        // gives.
        if (files != null && files.isNotEmpty()) {
            mRootView?.onUnzipGifStickerSuccess(dir.absolutePath, FileUtils.orderByName(dir.listFiles()).map { it.absolutePath }, imageDelay)
        } else {
            mRootView?.showLoading("")
            with(
                Retrofit.Builder()
                    .baseUrl("http://api.example")
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(StickerResourceService::class.java)
            ) {
                download(url).subscribeOn(Schedulers.io())
                    .flatMap { body ->
                        return@flatMap Observable.create<List<String>> {
                            // The zip name comes from the URL's hash, so the same URL always
                            // writes to the same zip path under DIR_STICKER.
                            val zipPath = GifConstants.DIR_STICKER + Math.abs(url.hashCode()) + ".zip"
                            // 写入文件到本地磁盘
                            writeFileToDisk(zipPath, body)
                            val zip = ZipInputStream(FileInputStream(zipPath))
                            var entry: ZipEntry?
                            while (zip.nextEntry.also { entry = it } != null) {
                                val entryName: String = entry?.name ?: continue
                                // A null entry is treated like a directory and skipped, so only
                                // file entries get written.
                                if (entry?.isDirectory ?: true) {
                                    continue
                                }
                                val zipFilePath = unZipFileDir + File.separator + entryName
                                val zipFileName = File(zipFilePath).name
                                // Only the last path component is kept, so entries in subfolders
                                // land flat in unZipFileDir; "frames/01.png" becomes
                                // unZipFileDir/01.png. Two entries with the same file name
                                // overwrite each other.
                                val zipUnzipFilePath = unZipFileDir + File.separator + zipFileName
                                val zipUnzipFile = File(zipUnzipFilePath)
                                if (!zipUnzipFile.exists()) {
                                    zipUnzipFile.parentFile.mkdirs()
                                    zipUnzipFile.createNewFile()
                                }
                                val extractedFile = FileOutputStream(zipUnzipFile)
                                val buffer = ByteArray(1024)
                                var length: Int
                                // ZipInputStream.read returns -1 at the end of the current entry,
                                // so this loop copies exactly one entry.
                                while (zip.read(buffer).also { length = it } != -1) {
                                    extractedFile.write(buffer, 0, length)
                                    extractedFile.flush()
                                }
                                extractedFile.close()
                            }
                            zip.close()
                            val fileList = ArrayList<String>()
                            // The result is rebuilt from the directory listing, so it holds every
                            // file there, not only those from this zip.
                            val dirFiles = dir.listFiles()
                            if (dirFiles != null && dirFiles.isNotEmpty()) {
                                fileList.addAll(FileUtils.orderByName(dirFiles).map { it.absolutePath })
                            }
                            it.onNext(fileList)
                            it.onComplete()
                        }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        mRootView?.dismissLoading()
                        // An empty list means extraction produced nothing, and it is reported as a
                        // failure.
                        if (it.isNotEmpty()) {
                            mRootView?.onUnzipGifStickerSuccess(dir.absolutePath, it, imageDelay)
                        } else {
                            mRootView?.onUnzipGifStickerFailure()
                        }
                    }
                    .doOnError {
                        mRootView?.dismissLoading()
                        mRootView?.onUnzipGifStickerFailure()
                    }.subscribe()
            }
        }
    }

    /**
     * 提取GIF帧
     */
    override fun extractGif(gifPath: String, gifDrawable: GifDrawable) {
        // The view is checked before loading is shown, so the extraction starts only with a view
        // attached.
        checkViewAttached()
        mRootView?.showLoading("")
        mGifExtractModel.extractQuickly(gifPath, gifDrawable, object : GifExtractModel.OnExtractFrameListener {
            override fun onExtractFrameSuccess(gifFrameList: ArrayList<String>, gifSpeed: Int) {
                mRootView?.dismissLoading()
                // The speed is divided by 1000.0 and passed as the delay argument, so 100 becomes
                // 0.1.
                mRootView?.onUnzipGifStickerSuccess(GifConstants.DIR_PREVIEW, gifFrameList, gifSpeed / 1000.0)
            }

            // Progress updates are ignored; the loading indicator stays until success or failure.
            override fun onExtractFrameProgress(progress: Int) {
            }

            override fun onExtractFrameFailure(msg: String) {
                mRootView?.dismissLoading()
                mRootView?.onUnzipGifStickerFailure()
            }
        })?.let { addSubscription(it) }
    }

    /**
     * Reads the whole body into memory with bytes(), then copies it in 100-byte chunks. Exceptions
     * in the copy loop are caught and dropped. Exceptions from createFile, bytes() or opening the
     * output stream reach the calling Observable and so its doOnError.
     */
    private fun writeFileToDisk(filePath: String, responseBody: ResponseBody) {
        val gifFile = FileUtils.createFile(filePath)
        var currentLength: Long = 0 // 当前下载的长度
        val totalLength = responseBody.contentLength() // 总长度
        val inputStream = ByteArrayInputStream(responseBody.bytes()) // 写入文件
        val fileOutputStream = FileOutputStream(gifFile)
        val buffer = ByteArray(100)
        var len: Int

        try {
            len = inputStream.read(buffer)
            while (len != -1) {
                currentLength += len
                fileOutputStream.write(buffer, 0, len)
                val progress = currentLength * 100 / totalLength
                len = inputStream.read(buffer)
            }
            fileOutputStream.close()
            inputStream.close()
        } catch (e: Exception) {
        }
    }

    /**
     * Opens the gallery for exactly one image, with GIFs allowed. The result arrives in the
     * fragment's onActivityResult with request code 188.
     */
    fun openAlbum(fragment: Fragment) {
        PictureSelector.create(fragment)
            .openGallery(PictureMimeType.ofImage())
            .theme(R.style.picture_default_style) // 主题样式设置 具体参考 values/styles
            .maxSelectNum(1) // 最大图片选择数量
            .minSelectNum(1) // 最小选择数量
            .imageSpanCount(4) // 每行显示个数
            .selectionMode(1) // 单选
            .previewImage(true) // 是否可预览图片
            .isCamera(false) // 是否显示拍照按钮
            .isZoomAnim(true)
            .isOpenStyleCheckNumMode(true)
            .setOutputCameraPath(GifConstants.DIR_IMAGE_CACHE) // 自定义拍照保存路径
            .compress(true) // 是否压缩
            .imageEngine(GlideEngine(160, 160))
            .isGif(true)
            .openClickSound(false) // 是否开启点击声音
            .minimumCompressSize(500)
            .forResult(188)//结果回调onActivityResult code
    }

    /**
     * Loads every stored custom sticker on the io thread and hands the list to the callback on the
     * main thread. Errors reach only the empty doOnError, so the callback is then never called.
     */
    fun getCustomSticker(onGetCustomStickerSuccess: (customSticker: List<CustomStickerBean>) -> Unit) {
        val customStickerList = ArrayList<CustomStickerBean>()
        addSubscription(
            Observable.create<ArrayList<CustomStickerBean>> { e ->
                customStickerList.addAll(customStickerDao.queryAll())
                e.onNext(customStickerList)
                e.onComplete()
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { onGetCustomStickerSuccess.invoke(it) }
                .doOnComplete { }
                .doOnError { }
                .subscribe()
        )
    }

    /**
     * Inserts on the io thread; the caller gets no result and errors reach only the empty handler.
     */
    fun saveCustomSticker(customSticker: CustomStickerBean) {
        addSubscription(
            Observable.create<Boolean> { e ->
                customStickerDao.insert(customSticker)
                e.onNext(true)
                e.onComplete()
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { }
                .doOnComplete { }
                .doOnError { }
                .subscribe()
        )
    }

    /**
     * Unlike the other DAO calls here, this runs synchronously on the caller's thread.
     */
    fun deleteCustomSticker(customSticker: CustomStickerBean) {
        customStickerDao.delete(customSticker)
    }

    fun moveToFirst(customSticker: CustomStickerBean, moveSuccess: () -> Unit) {
        addSubscription(
            Observable.create<Boolean> { e ->
                val customStickerList = customStickerDao.queryAll()
                if (customStickerList.isNotEmpty()) {
                    // The sticker gets a timestamp 1000 below that of the first row queryAll
                    // returns, so 5000 becomes 4000. It therefore sorts ahead when rows are
                    // ordered by ascending timestamp.
                    customSticker.timestamp = customStickerList[0].timestamp - 1000
                    customStickerDao.update(customSticker)
                    e.onNext(true)
                } else {
                    // With no stored stickers, nothing is updated and moveSuccess is not called.
                    e.onNext(false)
                }
                e.onComplete()
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    if (it) {
                        moveSuccess.invoke()
                    }
                }
                .doOnComplete { }
                .doOnError { }
                .subscribe()
        )
    }

    private val mModel by lazy { DrawableStickerModel() }
    private val mGifExtractModel by lazy { GifExtractModel() }
    /**
     * The database is reached through the application context on first use; in most methods here
     * that first use happens on the io thread.
     */
    private val customStickerDao by lazy { AppDatabase.getInstance(GifApplication.getContext()).customStickerDao() }
}
