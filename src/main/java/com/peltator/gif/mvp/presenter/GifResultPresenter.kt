/*
 * Builds the different outputs of a GIF result screen and reports each run back to the attached
 * view. APNG, WebP, plain GIF and size-limited GIF runs each go through a model object. Each model
 * is created on first use and then reused, and each run is registered through addSubscription.
 * Every run reports progress, success or failure through an OnMakeListener, and each successful
 * GIF is also copied to the album. Separately, startZip and its helpers pack the GIF into a zip on
 * the IO dispatcher and then hand the archive to the view for sharing.
 */
package com.peltator.gif.mvp.presenter

import android.text.TextUtils
import android.util.Log

import com.common.component.base.BasePresenter
import com.common.component.utils.FileUtils
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.GifLoop
import com.peltator.gif.bean.GifQuality
import com.peltator.gif.ext.addZipLast
import com.peltator.gif.ext.clipLast
import com.peltator.gif.ext.copyToAlbum
import com.peltator.gif.mvp.contract.GifResultContract
import com.peltator.gif.mvp.model.Gif2ApngMakerModel
import com.peltator.gif.mvp.model.Gif2WebpMakerModel
import com.peltator.gif.mvp.model.GifNormalMakerModel
import com.peltator.gif.mvp.model.GifSizeMakerModel
import com.peltator.gif.mvp.model.OnMakeListener
import com.peltator.gif.result.magic.GifMakeParams

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GifResultPresenter : BasePresenter<GifResultContract.View>(),
    GifResultContract.Presenter {

    /**
     * Each model is built from the gifConfig the view held on its first call, and later calls
     * reuse that instance.
     */
    private var mGif2ApngMakerModel: Gif2ApngMakerModel? = null
    private var mGif2WebpMakerModel: Gif2WebpMakerModel? = null

    private var mGifNormalMakerModel: GifNormalMakerModel? = null
    private var mGifSizeMakerModel: GifSizeMakerModel? = null

    /**
     * The job has no dispatcher of its own, so each launch names one; cancelling this job cancels
     * every zip coroutine started from scope.
     */
    val job: CompletableJob = Job()
    val scope: CoroutineScope = CoroutineScope(job)


    /**
     * Returns silently, before any loading is shown, when path is empty or the view has no
     * gifConfig.
     */
    override fun encodeApng(path: String) {
        checkViewAttached()
        if (TextUtils.isEmpty(path)) {
            return
        }
        val gifConfig = mRootView?.gifConfig ?: return
        mRootView?.showLoading("生成中...")
        if (mGif2ApngMakerModel == null) {
            mGif2ApngMakerModel = Gif2ApngMakerModel(gifConfig)
        }
        // The returned handle is registered through addSubscription only when make returns
        // non-null.
        mGif2ApngMakerModel?.make(object : OnMakeListener {
            override fun onMakeSucceed(path: String) {
                mRootView?.dismissLoading()
                mRootView?.onEncodeApng(true, path)
            }

            override fun onMakeFail() {
                mRootView?.dismissLoading()
                mRootView?.onEncodeApng(false, null)
            }

            override fun onProgress(progress: Float) {
                // Progress arrives as a fraction and is scaled before formatting; for example,
                // 0.42 is passed to the format string as 42.0.
                val msg = String.format(
                    GifApplication.context.getString(R.string.toast_gif_create_progress),
                    progress * 100f
                )
                mRootView?.showLoading(msg)
            }
        })?.also { addSubscription(it) }
    }

    /**
     * Follows the same steps as encodeApng, using the WebP model and reporting through
     * onEncodeWebP.
     */
    override fun encodeWebP(path: String) {
        checkViewAttached()
        if (TextUtils.isEmpty(path)) {
            return
        }
        val gifConfig = mRootView?.gifConfig ?: return
        mRootView?.showLoading("生成中...")
        if (mGif2WebpMakerModel == null) {
            mGif2WebpMakerModel = Gif2WebpMakerModel(gifConfig)
        }
        mGif2WebpMakerModel?.make(object : OnMakeListener {
            override fun onMakeSucceed(path: String) {
                mRootView?.dismissLoading()
                mRootView?.onEncodeWebP(true, path)
            }

            override fun onMakeFail() {
                mRootView?.dismissLoading()
                mRootView?.onEncodeWebP(false, null)
            }

            override fun onProgress(progress: Float) {
                val msg = String.format(
                    GifApplication.context.getString(R.string.toast_gif_create_progress),
                    progress * 100f
                )
                mRootView?.showLoading(msg)
            }
        })?.also { addSubscription(it) }
    }

    /**
     * No loading is shown up front, so the first progress callback is what brings the loading text
     * on screen.
     */
    override fun makeGifWithoutWatermark(quality: GifQuality) {
        checkViewAttached()
        val gifConfig = mRootView?.gifConfig ?: return
        // The activity is captured once; if it is null, progress updates are dropped, but the
        // success and failure results are still delivered.
        val context = mRootView?.getCurActivity()
        val gifMakeParams = GifMakeParams.Builder()
            .removeWatermark(true)
            .quality(quality)
            .build()
        if (mGifNormalMakerModel == null) {
            mGifNormalMakerModel = GifNormalMakerModel(gifConfig, gifMakeParams)
        }
        // Params are reassigned on every call because the constructor argument only takes effect
        // when the model is first created.
        mGifNormalMakerModel?.gifMakeParams = gifMakeParams
        mGifNormalMakerModel?.make(object : OnMakeListener {
            override fun onMakeSucceed(path: String) {
                mRootView?.dismissLoading()
                // The third flag is true only on this path, and the fourth is true only on the
                // size-limited path.
                mRootView?.onMakeGif(true, path, true, false)
                copyToAlbum(path)
            }

            override fun onMakeFail() {
                mRootView?.dismissLoading()
                mRootView?.onMakeGif(false, null, false, false)
            }

            override fun onProgress(progress: Float) {
                if (context != null && mRootView != null)
                    mRootView!!.showLoading(
                        String.format(
                            context.resources.getString(R.string.toast_gif_remove_watermark_progress),
                            progress * 100f
                        )
                    )
            }
        })
            ?.also {
                addSubscription(it)
            }
    }


    /**
     * Here remake becomes the removeWatermark setting, and the loop mode is also passed in.
     */
    override fun makeGif(
        quality: GifQuality,
        loop: GifLoop,
        remake: Boolean
    ) {
        checkViewAttached()
        val gifConfig = mRootView?.gifConfig ?: return
        val context = mRootView?.getCurActivity()
        val gifMakeParams = GifMakeParams.Builder()
            .removeWatermark(remake)
            .quality(quality)
            .loop(loop)
            .build()
        if (mGifNormalMakerModel == null) {
            mGifNormalMakerModel = GifNormalMakerModel(gifConfig, gifMakeParams)
        }
        mGifNormalMakerModel?.gifMakeParams = gifMakeParams
        mGifNormalMakerModel?.make(object : OnMakeListener {
            override fun onMakeSucceed(path: String) {
                mRootView?.dismissLoading()
                mRootView?.onMakeGif(true, path, false, false)
                copyToAlbum(path)
            }

            override fun onMakeFail() {
                mRootView?.dismissLoading()
                mRootView?.onMakeGif(false, null, false, false)
            }

            override fun onProgress(progrees: Float) {
                if (context != null && mRootView != null)
                    mRootView!!.showLoading(
                        String.format(
                            context.resources.getString(R.string.toast_gif_create_progress),
                            progrees * 100f
                        )
                    )
            }
        })
            ?.also {
                addSubscription(it)
            }
    }

    /**
     * Only this path sets limitSize and gifPath, and it runs through the separate size model.
     */
    override fun makeGif(
        limitSize: Float, gifPath: String?,
        quality: GifQuality,
        loop: GifLoop, remake: Boolean
    ) {
        checkViewAttached()
        // An empty gifPath ends the call before any loading is shown.
        if (FileUtils.isEmpty(gifPath)) {
            return
        }
        val gifConfig = mRootView?.gifConfig ?: return
        val context = mRootView?.getCurActivity()
        mRootView?.showLoading("开始制作")
        // The gifPath!! relies on the isEmpty check above having returned for a null path.
        val gifMakeParams = GifMakeParams.Builder().limitSize(limitSize)
            .gifPath(gifPath!!).loop(loop).quality(quality).removeWatermark(remake)

        val gifMakeParamsTemp = gifMakeParams.build()
        if (mGifSizeMakerModel == null) {
            mGifSizeMakerModel = GifSizeMakerModel(gifConfig, gifMakeParamsTemp)
        }
        mGifSizeMakerModel?.gifMakeParams = gifMakeParamsTemp
        mGifSizeMakerModel?.make(object : OnMakeListener {
            override fun onMakeSucceed(path: String) {
                mRootView?.dismissLoading()
                mRootView?.onMakeGif(true, path, false, true)
                copyToAlbum(path)
            }

            override fun onMakeFail() {
                mRootView?.dismissLoading()
                mRootView?.onMakeGif(false, null, false, true)
            }

            override fun onProgress(progress: Float) {
                if (context != null && mRootView != null)
                    mRootView!!.showLoading(
                        String.format(
                            context.resources.getString(R.string.toast_gif_create_progress),
                            progress * 100f
                        )
                    )
            }
        })
            ?.also {
                addSubscription(it)
            }
    }

    /**
     * The archive path comes from mGifPath through clipLast and then addZipLast, and the same
     * value is later shared.
     */
    fun startZip(mGifPath: String?) {
        if (mGifPath == null) {
            return
        }
        var clipLast = mGifPath.clipLast()
        var addZipLast = clipLast.addZipLast()

        Log.e("GifZip", addZipLast)
        // The UI steps run on Main, and withContext suspends this coroutine until the IO-context
        // block finishes, so loading is dismissed only after that.
        scope.launch(Dispatchers.Main) {
            //显示压缩中
            mRootView?.showLoading(GifApplication.context.getString(R.string.text_compressing))
            //在IO线程执行压缩
            withContext(
                Dispatchers.IO,
                GifResultPresenterStartZipClosure1x1(this@GifResultPresenter, mGifPath, addZipLast)
            )
            //关闭加载并分享
            mRootView?.dismissLoading()
            // The archive is shared with request code 12 and the MIME type application/zip.
            mRootView?.share(12, addZipLast, "application/zip")
        }

    }

    /**
     * Creates the zip file if it does not exist, then zips the source relative to its parent
     * folder. For example, /a/b/x.gif is stored as the entry x.gif.
     */
    suspend fun zipFold(srcFileString: String, zipFileString: String) {
        if (!File(zipFileString).exists()) {
            FileUtils.createFile(zipFileString)
        }
        //创建ZIP
        val outZip = ZipOutputStream(FileOutputStream(zipFileString))
        //源文件
        val file = File(srcFileString)
        //压缩
        ZipFiles(file.parent + File.separator, file.name, outZip)
        //完成和关闭
        outZip.finish()
        // finish writes the zip's closing records and close then releases the file.
        outZip.close()
    }

    /**
     * Works recursively: a file becomes an entry named exactly fileString, and a folder recurses
     * into each child. A child is passed on by its bare name, so its entry name does not include
     * its parent folders.
     */
    suspend fun ZipFiles(
        folderString: String, fileString: String,
        zipOutputSteam: ZipOutputStream?
    ) {
        // With a null stream nothing is written.
        if (zipOutputSteam == null) return
        val file = File(folderString + fileString)
        if (file.isFile) {
            val zipEntry = ZipEntry(fileString)
            val inputStream = FileInputStream(file)
            zipOutputSteam.putNextEntry(zipEntry)
            // The file is copied through a 4096-byte buffer until read returns -1. A 10000-byte
            // file, for example, is written as 4096, 4096 and 1808 bytes.
            val buffer = ByteArray(4096)
            var len = inputStream.read(buffer)
            while (len != -1) {
                zipOutputSteam.write(buffer, 0, len)
                len = inputStream.read(buffer)
            }
            zipOutputSteam.closeEntry()
        } else {
            //文件夹的处理
            val fileList = file.list()
            //没有子文件和压缩
            if (fileList.size <= 0) {
                // An empty folder is still recorded as an entry ending in the separator, so it
                // appears in the archive.
                val zipEntry = ZipEntry(fileString + File.separator)
                zipOutputSteam.putNextEntry(zipEntry)
                zipOutputSteam.closeEntry()
            }
            //子文件和递归
            for (i in fileList.indices) {
                // The child's folder path is built with "/" here, while the empty-folder entry
                // above uses File.separator.
                ZipFiles(folderString + fileString + "/", fileList[i], zipOutputSteam)
            }
        }
    }

}
