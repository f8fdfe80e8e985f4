/*
 * Extracts still frames from a video into a shared frames folder with FFmpeg, and reports progress
 * and the name-ordered frame paths to a listener. The video is first probed through
 * VideoFormatWrapper to choose a frame rate and duration, and a failed probe reports failure at
 * once and returns null. Otherwise an Observable clears old frames, copies a content URI to a file
 * if needed and runs FFmpeg on the io scheduler, with listener calls made on the main thread.
 */
package com.peltator.gif.mvp.model

import com.common.component.utils.FileUtils
import com.common.component.utils.PreferencesUtil
import com.peltator.gif.bean.FpsType
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.ffmpeg.FFmpegUtils
import com.peltator.gif.interfaces.ExtractPreviewImgListener
import com.peltator.gif.retriever.VideoFormatWrapper
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

class VideoExtractModel {

    fun extractFrame(isKeepOriginalFps: Boolean = false, path: String, extractListener: ExtractPreviewImgListener?): Disposable? {
        val mrw = VideoFormatWrapper()
        if (!mrw.setDataSource(path)) {
            extractListener?.onExtractResult(false, ArrayList(),1)
            return null
        }
        val format = mrw.andCheckVideoFormat
        if (format == null) {
            extractListener?.onExtractResult(false, ArrayList(),1)
            return null
        }

        // The saved rate defaults to 10. The original-rate setting or isKeepOriginalFps switches
        // to the video's own rate, but only when that rate is positive.
        var fps = PreferencesUtil.getInt("key_fps", 10)
        if (fps == FpsType.FPS_ORIGINAL.fps() || isKeepOriginalFps) {
            fps = if (format.fps > 0) format.fps else fps
        }

        if (format.videoDuration<1000){
            extractListener?.onExtractResult(false, ArrayList(),1)
            return null
        }

        // Caps the frame count near 500. For example, a 30000 ms video gives duration 29950, and
        // at 20 fps that is 599 frames, so fps becomes 500 / 29 = 17 with integer division.
        val duration = format.videoDuration - 50
        if (fps * (duration / 1000f) > 500) {
            fps = 500 / (duration / 1000)
        }
        if (fps <= 0) {
            extractListener?.onExtractResult(false, ArrayList(),1)
            return null
        }

        val pathList = ArrayList<String>()
        val imgFolder = GifConstants.DIR_VIDEO_FRAMES
        val folder = File(imgFolder)
        if (!folder.exists()) {
            folder.mkdirs()
        }

        // Emits FFmpeg progress values and completes when FFmpeg finishes. The previous run's
        // frames are deleted first, so the results hold only this video's frames.
        return Observable.create<Int> { emitter ->
            //delete last
            FileUtils.deleteDirWithFile(folder)

            // A content URI path is copied into DIR_VIDEO under a timestamped .mp4 name, and
            // FFmpeg reads the copy. A failed copy leaves an empty path, which errors below.
            var path = path
            if (FileUtils.isContentUriPath(path)) {
                val fileName = GifConstants.DIR_VIDEO  + "${System.currentTimeMillis()}.mp4"
                if (!File(GifConstants.DIR_VIDEO).exists()) {
                    File(GifConstants.DIR_VIDEO).mkdirs()
                }
                path = FileUtils.saveFileToExternal(path, fileName)?:""
            }

            if (path.isEmpty()) {
                emitter.onError(IllegalStateException("video path is empty"))
                return@create
            }

            val command = FFmpegUtils.video2Pic(path,
                    format.videoWidth,
                    format.videoHeight,
                    fps,
                    duration / 1000f,
                    imgFolder)
            RxFFmpegInvoke.getInstance().runCommand(command, object : RxFFmpegInvoke.IFFmpegListener {
                override fun onFinish() {
                    // Frames are listed in name order, and zero-length files are skipped.
                    val arr = folder.listFiles()
                    val list = FileUtils.orderByName(arr)
                    for (item in list) {
                        if (item.exists() && item.length() > 0) {
                            pathList.add(item.absolutePath)
                        }
                    }
                    emitter?.onComplete()
                }

                override fun onProgress(progress: Int, progressTime: Long) {
                    // Only values from 0 to 100 reach the listener.
                    if (progress in 0..100) {
                        emitter?.onNext(progress)
                    }
                }

                override fun onCancel() {
                    emitter?.onError(IllegalStateException("frame extraction cancelled"))
                }

                override fun onError(message: String?) {
                    emitter?.onError(IllegalStateException(message ?: "frame extraction failed"))
                }
            })
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    extractListener?.onExtractProgress(it)
                }
                .doOnComplete {
                    // This reads the method's path parameter, not the copied local. On success the
                    // listener gets the rate actually used, which may have been capped above.
                    if (path.isEmpty()) {
                        extractListener?.onExtractResult(false, ArrayList(),1)
                    }else {
                        extractListener?.onExtractResult(true, pathList, fps)
                    }
                    mrw?.release()
                }
                .doOnError {
                    // Any error, including cancellation or an empty copied path, reports failure
                    // with an empty list and rate 1.
                    extractListener?.onExtractResult(false, ArrayList(),1)
                    mrw?.release()
                }
                .subscribe()
    }

}
