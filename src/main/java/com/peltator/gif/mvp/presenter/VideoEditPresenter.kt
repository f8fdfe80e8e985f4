/*
 * Presenter for a video editing screen that trims a clip to a time range and extracts its frames,
 * reporting results back to the attached view through `mRootView` callbacks. Trimming builds an
 * FFmpeg command and runs it through RxFFmpeg, with a private alternative that trims through
 * `TrimVideoUtils` callbacks. Frame extraction is delegated to `VideoExtractModel`. Each operation
 * shows loading before the work starts and dismisses it on success or failure. Output files go
 * under `GifConstants.DIR_VIDEO`, named by the current time in milliseconds.
 */
package com.peltator.gif.mvp.presenter

import android.text.TextUtils
import com.common.component.base.BasePresenter
import com.common.component.utils.FileUtils
import com.luck.picture.lib.tools.TrimVideoUtils
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.ffmpeg.FFmpegUtils
import com.peltator.gif.interfaces.ExtractPreviewImgListener
import com.peltator.gif.mvp.contract.VideoEditContract
import com.peltator.gif.mvp.model.VideoExtractModel
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlin.math.ceil
import kotlin.math.floor

class VideoEditPresenter : BasePresenter<VideoEditContract.View>(), VideoEditContract.Presenter{

    /**
     * Created on first use, so the model exists only once `extractFrame` runs.
     */
    private val mVideoExtractModel by lazy {
        VideoExtractModel()
    }

    /**
     * `start` and `end` are milliseconds, truncated to whole seconds: 1500 and 4200 give 1 and 4,
     * a 3-second cut; 1200 and 1900 both become 1, so the duration is 0 and the crop fails.
     */
    override fun cropVideo(path: String?, start: Long, end: Long) {
        checkViewAttached()
        var localPath = path
        if (localPath == null || localPath.isEmpty()){
            mRootView?.onCropFailure(GifApplication.context.getString(R.string.text_video_file_no_exist))
            return
        }
        // Content URIs are copied to a local file first
        if (FileUtils.isContentUriPath(localPath)) {
            val desPath = GifConstants.DIR_VIDEO + System.currentTimeMillis() + ".mp4"
            if (!File(GifConstants.DIR_VIDEO).exists()) {
                File(GifConstants.DIR_VIDEO).mkdirs()
            }
            // A failed copy that returns null becomes an empty path, which the next check rejects.
            localPath = FileUtils.saveFileToExternal(localPath, desPath) ?: ""
        }

        if (localPath.isEmpty()) {
            mRootView?.onCropFailure(GifApplication.context.getString(R.string.text_video_file_no_exist))
            return
        }

        // This is a second timestamped path for the trimmed output, separate from any copied
        // input; the directory is created if absent.
        val desPath = GifConstants.DIR_VIDEO + System.currentTimeMillis() + ".mp4"
        if (!File(GifConstants.DIR_VIDEO).exists()) {
            File(GifConstants.DIR_VIDEO).mkdirs()
        }

        val startS = start / 1000
        val endS = end / 1000
        val taskDuration = endS - startS
        if (taskDuration <= 0) {
            mRootView?.onCropFailure(GifApplication.context.getString(R.string.text_cut_video_failure))
            return
        }
        // The command takes the start offset and the duration in seconds, both narrowed to Int.
        val cmds = FFmpegUtils.cropVideo(localPath, desPath, startS.toInt(), taskDuration.toInt())
        // Loading is shown only after validation passes, so the early returns above never leave a
        // spinner open.
        mRootView?.showLoading(GifApplication.context.getString(R.string.text_cutting))

        RxFFmpegInvoke.getInstance()
            .runCommandRxJava(cmds)
            .doOnComplete {
                // Success reports the output path and the duration in seconds, not the range from
                // the source file.
                mRootView?.onCropSuccess(desPath, taskDuration)
                mRootView?.dismissLoading()
            }
            .doOnError {
                mRootView?.onCropFailure(GifApplication.context.getString(R.string.text_cut_video_failure))
                mRootView?.dismissLoading()
            }
            .subscribe()

    }

    /**
     * Registers the trim callback before starting the trim, so the `TrimVideoUtils` singleton
     * reports this run to this presenter.
     */
    private fun crop(path:String, startMs: Long, endMs: Long){

        mRootView?.showLoading(GifApplication.context.getString(R.string.text_cutting))

        TrimVideoUtils.getInstance().setTrimCallBack(object : TrimVideoUtils.TrimFileCallBack {

            override fun trimError(eType: Int) {
                // -10 means the file is missing and -9 means trimming was stopped; -11 and any
                // other code map to the generic cut-failure text.
                val errorMsg = when (eType) {
                    -10 -> {
                        GifApplication.context.getString(R.string.text_video_file_no_exist)
                    }
                    -9 -> {
                        GifApplication.context.getString(R.string.text_stop_cut_video)
                    }
                    -11 -> {
                        GifApplication.context.getString(R.string.text_cut_video_failure)
                    }
                    else -> {
                        GifApplication.context.getString(R.string.text_cut_video_failure)
                    }
                }

                mRootView?.onCropFailure(errorMsg)
                mRootView?.dismissLoading()
            }

            override fun trimCallback(
                isNew: Boolean,
                startS: Int,
                endS: Int,
                vTotal: Int,
                file: File,
                trimFile: File
            ) {
                // Reports the callback's `trimFile` and `vTotal` rather than the locally built
                // `desPath`.
                mRootView?.onCropSuccess(trimFile.absolutePath, vTotal.toLong())
                mRootView?.dismissLoading()
            }
        })


        val desPath = GifConstants.DIR_VIDEO + System.currentTimeMillis() + ".mp4"
        if (!File(GifConstants.DIR_VIDEO).exists()) {
            File(GifConstants.DIR_VIDEO).mkdirs()
        }

        val file = File(desPath)

        // Flooring the start and ceiling the end widen the range to whole seconds: 1500 and 4200
        // ms become 1 and 5.
        val startS = floor(startMs / 1000.0).toInt()
        val endS = ceil(endMs / 1000.0).toInt()

        // `startTrim` runs on the IO thread, and the emitter is never called, so results arrive
        // only through the callback. On error, the callback is cleared and loading is dismissed.
        val disposable = Observable
            .create<Any> { TrimVideoUtils.getInstance().startTrim(mRootView?.getCurActivity()?.applicationContext,true, startS, endS, path, file) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                TrimVideoUtils.getInstance().setTrimCallBack(null)
                mRootView?.dismissLoading()
            }
            .subscribe()


        // Tracked so the base presenter can dispose of it with its other subscriptions.
        addSubscription(disposable)

    }


    override fun extractFrame(path: String, isKeepOriginalFps: Boolean) {
        checkViewAttached()

        // An empty path returns without any view callback or loading state.
        if (TextUtils.isEmpty(path)){
            return
        }

        mRootView?.showLoading(GifApplication.context.getString(R.string.text_extracting))

        val disposable = mVideoExtractModel.extractFrame(
            isKeepOriginalFps,
            path,
            object : ExtractPreviewImgListener {
                override fun onExtractProgress(progress: Int) {
                    mRootView?.onExtractProgress(progress)
                }

                override fun onExtractResult(
                    success: Boolean,
                    path: ArrayList<String>,
                    fps: Int
                ) {
                    mRootView?.dismissLoading()
                    // Converts the frame rate into a per-frame delay in milliseconds using integer
                    // division: 10 fps gives 100 and 30 fps gives 33.
                    mRootView?.onExtractFrame(success, path, 1000 / fps)
                }

            })

        // Only a non-null disposable from the model is tracked.
        disposable?.let {
            addSubscription(it)
        }

    }
}
