/*
 * Splits a GIF into numbered frame images on disk and reports their paths and the per-frame
 * duration through OnExtractFrameListener. Content URIs are first copied to a local file in the
 * preview directory, and the frames go into a subfolder of that directory named after the local
 * file. If that subfolder already holds files, they are reported straight away and FFmpeg is not
 * run. Otherwise an RxFFmpeg job runs, sending progress, then success or failure, to the listener.
 * Only a started job returns a Disposable, which the caller can use to cancel it.
 */
package com.peltator.gif.mvp.model

import com.common.component.utils.FileUtils
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.ffmpeg.FFmpegUtils
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.ArrayList
import kotlin.io.nameWithoutExtension
import pl.droidsonroids.gif.GifDrawable

class GifExtractModel {

    /**
     * Callbacks run from inside the RxFFmpeg stream, or directly on the calling thread when cached
     * frames are reused.
     */
    interface OnExtractFrameListener {

        fun onExtractFrameProgress(progress: Int)

        /**
         * gifSpeed is the time per frame in milliseconds, not a rate.
         */
        fun onExtractFrameSuccess(gifFrameList: ArrayList<String>, gifSpeed: Int)

        fun onExtractFrameFailure(msg: String)

    }

    fun extractQuickly(
        gifPath: String,
        gifDrawable: GifDrawable,
        onExtractFrameListener: OnExtractFrameListener
    ): Disposable? {
        val gifDuration = gifDrawable.duration // 单位：毫秒
        val gifFrameCount = gifDrawable.numberOfFrames
        // With a zero duration or frame count nothing is called on the listener and null is
        // returned.
        if (gifDuration > 0 && gifFrameCount > 0) {
            // For example, 20 frames over 2000 ms gives 10, which gif2Pic takes as its frame-rate
            // argument.
            val gifSize = gifFrameCount / (gifDuration / 1000f) // Note: fps等于 (gifDrawable.numberOfFrames / (gifDuration / 1000f ))
            var copyGifPath = gifPath
            if (FileUtils.isContentUriPath(gifPath)) {// content uri 先复制到本地文件
                // The timestamp in the name makes each copy, and so its frame folder, new on every
                // call. Cached frames are therefore reused only for plain file paths, or when the
                // copy fails and the original path is kept.
                val targetPath = GifConstants.DIR_PREVIEW + "${System.currentTimeMillis()}_copy.gif"
                if (!File(GifConstants.DIR_PREVIEW).exists()) {
                    File(GifConstants.DIR_PREVIEW).mkdirs()
                }
                val savePath = FileUtils.saveFileToExternal(gifPath, targetPath)
                copyGifPath = savePath ?: copyGifPath
            }
            val outDirPath = GifConstants.DIR_PREVIEW + File(copyGifPath).nameWithoutExtension
            val outDir = File(outDirPath)
            if (!outDir.exists()) {
                outDir.mkdirs()
            } else {
                val gifFrameFiles = outDir.listFiles()
                if (null == gifFrameFiles || gifFrameFiles.isEmpty()) {
                    // 没有已提取的帧，下面重新提取
                } else {
                    val gifFrameList = ArrayList<String>()
                    // Sorting by name keeps the frames in playback order. Empty files are dropped,
                    // so a partial earlier run can still count as a cache hit.
                    for (frameFile in FileUtils.orderByName(gifFrameFiles)) {
                        if (frameFile.exists() && frameFile.length() > 0) {
                            gifFrameList.add(frameFile.absolutePath)
                        }
                    }
                    onExtractFrameListener.onExtractFrameSuccess(
                        gifFrameList,
                        (gifDuration / gifFrameCount).toInt()//注意：这里是每一帧的时长，不是fps！
                    )
                    return null
                }
            }
            return RxFFmpegInvoke.getInstance().runCommandRxJava(
                FFmpegUtils.gif2Pic(copyGifPath, outDirPath, gifSize)
            ).doOnNext {
                onExtractFrameListener.onExtractFrameProgress(
                    Math.min(100, (it.progressTime / gifDuration / 1000f * 100).toInt())
                )
            }.doOnComplete {
                val gifFrameFileList = FileUtils.orderByName(outDir.listFiles())
                val gifFrameList = ArrayList<String>()
                for (file in gifFrameFileList) {
                    if (file.exists() && file.length() > 0) {
                        gifFrameList.add(file.absolutePath)
                    }
                }
                // Finishing FFmpeg without any non-empty frame file is still reported as a
                // failure.
                if (!gifFrameList.isNullOrEmpty()) {
                    onExtractFrameListener.onExtractFrameSuccess(
                        gifFrameList,
                        (gifDuration / gifFrameCount).toInt()//注意：这里是每一帧的时长，不是fps！
                    )
                } else {
                    onExtractFrameListener.onExtractFrameFailure(
                        GifApplication.context.getString(R.string.toast_extract_gif_fail)
                    )
                }
            }.doOnError {
                onExtractFrameListener.onExtractFrameFailure(
                    GifApplication.context.getString(R.string.toast_extract_gif_fail)
                )
            }.subscribe()
        }
        return null
    }

}
