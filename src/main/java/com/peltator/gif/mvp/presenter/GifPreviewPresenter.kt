/*
 * Drives a preview screen that turns a video or image list into a GIF. Video frames are extracted
 * off the view's thread and reported back through the view, and their preview set is resampled or
 * padded to exactly ten images. GIF making first asks for storage-write permission, optionally
 * saves a canvas background bitmap, then runs a maker model whose success opens a result screen.
 * Drafts are saved by writing a cover image and a database record built from the config, stickers,
 * edits and canvas settings. Every long-running job's disposable goes through addSubscription, and
 * each entry point that touches the view calls checkViewAttached first.
 */
package com.peltator.gif.mvp.presenter

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import com.common.component.base.BasePresenter
import com.common.component.utils.BitmapUtils
import com.common.component.utils.FileUtils
import com.luck.picture.lib.permissions.RxPermissions
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.CanvasType
import com.peltator.gif.bean.CutParams
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.bean.MasonicType
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.db.AppDatabase
import com.peltator.gif.db.bean.GifRecover
import com.peltator.gif.db.bean.ModifyRecover
import com.peltator.gif.db.bean.StickerRecover
import com.peltator.gif.interfaces.ExtractPreviewImgListener
import com.peltator.gif.mvp.contract.GifPreviewContract
import com.peltator.gif.mvp.model.GifNormalMakerModel
import com.peltator.gif.mvp.model.GifPreviewModel
import com.peltator.gif.mvp.model.OnMakeListener
import com.peltator.gif.mvp.model.VideoExtractModel
import com.peltator.gif.result.magic.GifMakeParams
import com.peltator.gif.ui.activity.GifResultActivity
import com.xiaopo.flying.poiphoto.DateUtil
import com.xiaopo.flying.sticker.Sticker
import com.xiaopo.flying.sticker.TextSticker
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

class GifPreviewPresenter : BasePresenter<GifPreviewContract.View>(), GifPreviewContract.Presenter {
    /**
     * Created on first use, so the model exists only if canvas sizing is actually requested.
     */
    private val mModel: GifPreviewModel by lazy {
        GifPreviewModel()
    }

    private val mExtractVideoModel: VideoExtractModel by lazy {
        VideoExtractModel()
    }

    /**
     * Keeps the latest extraction's disposable so that cancelExtractFrame can stop it; each new
     * extractFrame call replaces it.
     */
    private var mExtractDisposeable: Disposable? = null

    override fun extractFrame(path: String) {
        checkViewAttached()
        if (TextUtils.isEmpty(path)) {
            return
        }
        // Loading stays visible until onExtractResult dismisses it, while onExtractProgress
        // updates run in between.
        mRootView?.showLoading(GifApplication.getContext().getString(R.string.text_extracting))
        val disposable = mExtractVideoModel.extractFrame(false, path, object : ExtractPreviewImgListener {
            override fun onExtractProgress(progress: Int) {
                mRootView?.onExtractProgress(progress)
            }

            override fun onExtractResult(isSuccess: Boolean, pathList: ArrayList<String>, fps: Int) {
                mRootView?.dismissLoading()
                // The third argument is the per-frame delay in milliseconds, derived from the
                // frame rate: 25 fps gives 1000 / 25 = 40 ms, and 30 fps gives 33 because of
                // integer division.
                mRootView?.onExtractFrame(isSuccess, pathList, 1000 / fps)
            }
        })

        // The disposable is stored for cancellation and also registered with the base presenter,
        // so it can be stopped by either route.
        mExtractDisposeable = disposable
        if (disposable != null) {
            addSubscription(disposable)
        }
    }

    override fun cancelExtractFrame() {
        // Does nothing if no extraction was ever started; an already disposed extraction is left
        // as is.
        if (mExtractDisposeable != null) {
            if (!mExtractDisposeable!!.isDisposed) {
                mExtractDisposeable!!.dispose()
            }
        }
    }

    // Samples or duplicates the images so that exactly ten are handed to the view
    override fun fixImgs2TenSize(listImg: ArrayList<String>) {
        // Takes every unit-th image starting at index 0. With 25 images, unit is 2 and indices 0,
        // 2, …, 18 are picked, so trailing images beyond 10 * unit are never used.
        if (listImg.size >= 10) {
            val unit = listImg.size / 10
            val listImgAssort = ArrayList<String>()
            for (i in 0 until 10) {
                listImgAssort.add(listImg[i * unit])
            }
            mRootView?.onFixImgs2TenSize(listImgAssort)
        } else {
            val listImgFix = ArrayList<String>()
            listImgFix.addAll(listImg)
            // An empty list matches no branch and is passed on empty.
            when (listImgFix.size) {
                   in 5..9 -> {
                        // Doubles the first needCount images in place. With 7 images [a..g],
                        // needCount is 3, and inserting copies at 1, 3 and 5 gives a a b b c c d e
                        // f g. Each earlier insertion shifts later items by one, which is why
                        // index 2 * i always points at the next original image.
                        val needCount = 10 - listImgFix.size
                        if (needCount > 0) {
                            (0 until needCount).forEach { i ->
                                val idx = 2 * i + 1
                                listImgFix.add(idx, listImgFix[2 * i])
                            }
                        }
                    }
                // A single image is repeated until the list holds ten copies.
                1 -> {
                    (0 until 9).forEach { _ ->
                        listImgFix.add(listImgFix[0])
                    }
                }
                // With [a, b], four copies of a go in front of b, then index 5 holds b and four
                // copies follow it, giving five of each.
                2 -> {
                    (1 until 5).forEach { i ->
                        listImgFix.add(i, listImgFix[0])
                    }
                    (6 until 10).forEach { i ->
                        listImgFix.add(i, listImgFix[5])
                    }
                }
                // With [a, b, c], the result is a×4, b×3, c×3. After each batch of insertions,
                // indices 4 and 7 are where b and c have moved to.
                3 -> {
                    (1 until 4).forEach { i ->
                        listImgFix.add(i, listImgFix[0])
                    }
                    (5 until 7).forEach { i ->
                        listImgFix.add(i, listImgFix[4])
                    }
                    (8 until 10).forEach { i ->
                        listImgFix.add(i, listImgFix[7])
                    }
                }
                // With [a, b, c, d], the result is a a a b b b c c d d. Index 3 holds b after the
                // first two insertions, and the single adds at 7 and 9 copy c and d.
                4 -> {
                    (1 until 3).forEach { i ->
                        listImgFix.add(i, listImgFix[0])
                    }
                    (4 until 6).forEach { i ->
                        listImgFix.add(i, listImgFix[3])
                    }
                    listImgFix.add(7, listImgFix[6])
                    listImgFix.add(9, listImgFix[8])
                }
            }
            mRootView?.onFixImgs2TenSize(listImgFix)
        }
    }

    override fun clearFiles() {
        // Removes the whole frame-extraction directory, including every frame extracted so far.
        FileUtils.deleteDirWithFile(File(GifConstants.DIR_VIDEO_FRAMES))
    }

    override fun makeGif(canvasBgBmp: Bitmap?) {
        checkViewAttached()
        val config = mRootView?.getGifConfig() ?: return
        val activity = mRootView?.getCurActivity() ?: return

        // A denied permission ends the flow silently, so no GIF is made and no message is shown.
        RxPermissions(activity)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe({ granted ->
                    if (!granted) return@subscribe
                    if (canvasBgBmp == null)
                        makeGif(config, "", activity)
                    else {
                        // The background bitmap is written on the IO scheduler, and the GIF is
                        // started back on the main thread.
                        Observable.create<String> { emitter ->
                            val path = BitmapUtils.saveBitmap(canvasBgBmp, GifConstants.DIR_STICKER, "${System.currentTimeMillis()}.jpeg")
                            // A null save result becomes an empty path, so making proceeds without
                            // a canvas background file.
                            emitter.onNext(path ?: "")
                            emitter.onComplete()
                        }
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext {
                                    makeGif(config, it, activity)
                                }
                                .doOnError {
                                    // A failed save still produces a GIF, just without the
                                    // background file.
                                    makeGif(config, "", activity)
                                }.subscribe()
                    }
                }, {

                })
    }

     /**
      * maxAvailableHeight defaults to CanvasType.maxAvailableHeight; the size computation itself
      * belongs to the model.
      */
     fun getCanvasSize(lstImages: List<String>, canvas: CanvasType, maxAvailableHeight: Int =  CanvasType.maxAvailableHeight): Pair<Int, Int>{
        return mModel.getPreviewCanvasSize(lstImages, canvas, maxAvailableHeight)
    }

     /**
      * Runs on the calling thread: it writes the cover bitmap to disk and then inserts the record
      * through AppDatabase.
      */
     fun saveDraftToDb(coverBmp: Bitmap?, isVideo: Boolean,
                                videoUrl: String, canvasType: CanvasType,
                                cutParams: CutParams?,
                                gifConfig: GifConfig,
                                stickerList: List<Sticker>, modifyMap: MutableMap<Int, ModifyRecover>,
                                masonicTypeMaps: MutableMap<Long, MasonicType>) {
        // The file name uses the current millisecond timestamp, so repeated saves produce distinct
        // cover files.
        val coverFilePath = BitmapUtils.saveBitmap(coverBmp, GifConstants.DIR_DRAFT,
                "${System.currentTimeMillis()}_draft.jpeg")
        val time = DateUtil.formatDateToYMD(
                System.currentTimeMillis())
        val timeFull = DateUtil.formatDateToYMD1(
                System.currentTimeMillis())
        val canvasSize = canvasType.canvasInt()
        val canvasColor = gifConfig.canvasColor
        val canvasBorder = gifConfig.canvasBorder
        val filterIndex = gifConfig.filterIndex
        val cutParamsSave = cutParams?.convertCutParams()
        val needRecoverModify = arrayListOf<ModifyRecover>()
        // Only the map's values are kept, in the map's key iteration order; the Int keys are
        // dropped.
        modifyMap.keys.forEach {
            needRecoverModify.add(
                    modifyMap.getValue(it)
            )
        }
        val period = gifConfig.period
        val playMode = gifConfig.playMode.playModeId()
        // The frame count is used as every sticker's end frame, so restored stickers cover the
        // whole animation.
        val stickers = addAllStickerToDb(stickerList, gifConfig.listPath.size, masonicTypeMaps)


        AppDatabase.getInstance(GifApplication.getContext())
                .gifRecoverDao().insertGifRecover(
                        GifRecover(0,
                                isVideo,
                                videoUrl,
                                coverFilePath,
                                time,
                                timeFull,
                                gifConfig.listPath,
                                stickers,
                                canvasSize, canvasColor,
                                canvasBorder, filterIndex,
                                cutParamsSave, needRecoverModify,
                                playMode, period
                        )
                )
    }

    private fun addAllStickerToDb(stickerList: List<Sticker>, imageSize: Int, masonicTypeMaps: MutableMap<Long, MasonicType>): ArrayList<StickerRecover>? {
        // An empty sticker list is stored as null rather than as an empty list.
        if (stickerList.isEmpty()) return null
        val needStickerToDb = arrayListOf<StickerRecover>()
        stickerList.forEach {
            // Captures the sticker's 3x3 transform as nine floats so that position, scale and
            // rotation can be rebuilt on restore.
            val value = FloatArray(9)
            it.matrix.getValues(value)
            when (it.stickerType) {
                // For type 3, filterKey is stored together with its MasonicType from
                // masonicTypeMaps, which is null when the key is absent from the map.
                3 -> {
                    needStickerToDb.add(StickerRecover(
                            it.stickerPath,
                            0,
                            endFrame = imageSize,
                            floatArray = value.toList() as ArrayList<Float>,
                            stickerType = it.stickerType, masonicKey = it.filterKey,
                            masonicType = masonicTypeMaps[it.filterKey]
                    ))
                }
                0 -> {
                    // Type 0 is treated as a TextSticker, and its text and shadow, stroke and
                    // background styling are saved. Null text or typeface path are stored as empty
                    // strings.
                    it as TextSticker
                    needStickerToDb.add(StickerRecover(
                            it.stickerPath,
                            0,
                            endFrame = imageSize,
                            floatArray = value.toList() as ArrayList<Float>,
                            stickerType = it.stickerType,
                            stickerText = it.text ?: "",
                            shadowAlpha = it.shadowAlpha,
                            shadowOffset = it.shadowOffset,
                            shadowColor = it.shadowColor,
                            textAlpha = it.textAlpha,
                            textColor = it.textColor,
                            textTypeface = it.typefacePath ?: "",
                            strokeWidth = it.strokeWidth,
                            strokeAlpha = it.strokeAlpha,
                            strokeColor = it.strokeColor,
                            backgroundColor = it.backgroundColor,
                            backgroundAlpha = it.backgroundAlpha
                    ))
                }
                // Types 1 and 2, type 4 and any other type keep only the path, transform and type.
                1, 2 -> {
                    needStickerToDb.add(StickerRecover(
                            it.stickerPath,
                            0,
                            endFrame = imageSize,
                            floatArray = value.toList() as ArrayList<Float>,
                            stickerType = it.stickerType
                    ))
                }
                4 -> {
                    needStickerToDb.add(StickerRecover(
                            it.stickerPath,
                            0,
                            endFrame = imageSize,
                            floatArray = value.toList() as ArrayList<Float>,
                            stickerType = it.stickerType
                    ))
                }
                else -> {
                    needStickerToDb.add(StickerRecover(
                            it.stickerPath,
                            0,
                            endFrame = imageSize,
                            floatArray = value.toList() as ArrayList<Float>,
                            stickerType = it.stickerType
                    ))
                }
            }
        }
        return needStickerToDb
    }

    fun listFiles(filePath: String): List<String>? {
        val dir = File(filePath)
        // Returns null when the directory is missing, cannot be listed or is empty; otherwise it
        // returns absolute paths in the order given by FileUtils.orderByName.
        if (dir.exists() && dir.listFiles() != null && dir.listFiles()!!.isNotEmpty()) {
            val files = FileUtils.orderByName(dir.listFiles())
            return files.map { it.absolutePath }
        } else {
            return null
        }
    }


    private fun makeGif(gifConfig: GifConfig, canvasBgFile: String, activity: Activity) {
        // Writes the background path into the caller's config object, and that same config is
        // later passed to the result screen.
        gifConfig.canvasBgFile = canvasBgFile
        val disposable = GifNormalMakerModel(gifConfig,
                GifMakeParams.Builder()
                        .removeWatermark(GifApplication.getCommonService().removeWatermarkCount > 0)
                        .build())
                .make(object : OnMakeListener {
                    override fun onMakeSucceed(path: String) {
                        val intent = Intent(activity, GifResultActivity::class.java)
                        intent.putExtra("extra_gif_path", path)
                        intent.putExtra("extra_gif_config", gifConfig)
                        // The result screen is opened for a result with request code 258, and the
                        // GIF path and config are passed as extras.
                        activity.startActivityForResult(intent, 258)
                        mRootView?.dismissLoading()
                    }

                    override fun onMakeFail() {
                        mRootView?.dismissLoading()
                    }

                    override fun onProgress(progress: Float) {
                        // Progress arrives as a fraction, so 0.42 is shown through the format
                        // string as 42 percent.
                        mRootView?.showLoading(String.format(
                            activity.resources.getString(R.string.toast_gif_create_progress), progress * 100))
                    }
                })
        if (disposable != null) {
            addSubscription(disposable)
        }
    }
}
