/*
 * Receives FFmpeg's completion for one GIF's frame extraction and reports the frame files it
 * wrote, sorted by name, to the listener along with the GIF's timing; progress and cancel events
 * are ignored.
 */
package com.peltator.gif.mvp.model

import android.util.Log

import com.common.component.utils.FileUtils
import com.peltator.gif.bean.TransferModelBean

import io.microshow.rxffmpeg.RxFFmpegInvoke

import java.io.File
import java.util.ArrayList

open class FrameExtractCallback(val srcPath : String, val gifFrameFile: File, val onQuicklyExtractListener : PuzzleModel.OnQuicklyExtractListener, val duration : Int, val numberOfFrames : Int, val gifPath: String) : RxFFmpegInvoke.IFFmpegListener {

    override fun onFinish() {
        Log.e("-----", "onFinish $srcPath")
        val files = FileUtils.orderByName(gifFrameFile.listFiles())
        val arrayList = ArrayList<String>()
        files.forEach {
            // Only existing, non-empty files are kept, so a zero-length output file never reaches
            // the listener.
            if (it.exists() && it.length() > 0){
                arrayList.add(it.absolutePath)
            }
        }
        // The per-frame delay uses integer division: 1000 ms over 30 frames gives 33.
        onQuicklyExtractListener.onQuicklyExtractSuccess(TransferModelBean(arrayList, duration / numberOfFrames, gifPath, duration))
    }

    override fun onProgress(progress: Int, progressTime: Long) {

    }

    override fun onCancel() {

    }

    override fun onError(message: String) {
        Log.e("-----", "onError $message")
    }

}
