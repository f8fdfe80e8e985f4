package com.peltator.gif.ffmpeg

import android.util.Log
import io.microshow.rxffmpeg.RxFFmpegInvoke
import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * Shared ffmpeg helpers. The builders only return argument arrays, and nothing runs until run is
 * called.
 */
object FFmpegUtils {

    /**
     * 执行ffmpeg指令命令
     * @param commands Array<String>
     * @return Int 执行结果
     */
    @Synchronized
    fun run(commands: Array<String>): Int {
        // No listener is passed, so the returned code is the only result. Synchronized lets one
        // command through at a time.
        return RxFFmpegInvoke.getInstance().runCommand(commands, null)
    }

    /**
     * 视频转jpeg图片
     * [pathFrom] 原视频文件路径
     * [picWidth] 图片宽
     * [picHeight] 图片高
     * [fps] 帧率
     * [endTime] 视频时长 单位秒
     * [picPath] 图片路径
     */
    fun video2Pic(pathFrom: String, picWidth: Int, picHeight: Int, fps: Int, endTime: Float, picPath: String): Array<String> {
        // Frames are numbered 001, 002 and so on. The millisecond prefix stops a second extraction
        // into the same folder from overwriting earlier frames. qscale 2 is near the top of JPEG
        // quality.
        return arrayOf("ffmpeg", "-ss", "0", "-i", pathFrom, "-t", endTime.toString(), "-f", "image2",
                "-vf", "fps=fps=${fps}",
                "-qscale:v", "2", "${picPath}/${System.currentTimeMillis()}_img%03d.jpeg")
    }

    /**
     * gif转图片
     * [pathFrom] gif文件路径
     * [picPath] 图片路径
     * [fps] 帧率
     */
    fun gif2Pic(pathFrom: String, picPath: String, fps: Float): Array<String> {
        // fps is a Float, so the filter gets text such as "10.0". Output is PNG, with the same
        // millisecond prefix.
        return arrayOf("ffmpeg", "-i", pathFrom, "-f", "image2", "-vf", "fps=fps=${fps}",
                "-qscale:v", "2", "${picPath}/${System.currentTimeMillis()}_img%03d.png")
    }

    /**
     * 裁剪视频
     * @param videoPath 原视频路径
     * @param savePath 保存的视频路径
     * @param startTime 开始时间 秒
     * @param durationTime 持续时间 秒
     */
    fun cropVideo(videoPath: String, savePath: String, startTime: Int, durationTime: Int): Array<String> {
        val startTime1 = getTime(startTime)
        //持续时间
        val durationTime1 = getTime(durationTime)
        Log.e("-----", "startTime $startTime $startTime1  endTime $durationTime $durationTime1")
        // Both codecs are copied, so nothing is re-encoded and the cut may start on a keyframe
        // before startTime.
        return arrayOf("ffmpeg", "-ss", startTime1, "-t", durationTime1, "-i", videoPath, "-vcodec",
                "copy", "-acodec", "copy", savePath)
    }

    /**
     * Formats seconds as a time of day, for example 75 becomes "00:01:15". From 86400 upward the
     * hours wrap back to 00.
     */
    private fun getTime(second: Int): String {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        val formatter = SimpleDateFormat("HH:mm:ss")
        // Without GMT the device offset would be added, for example 75 becomes "08:01:15" at
        // +08:00.
        formatter.timeZone = TimeZone.getTimeZone("GMT+00:00")
        return formatter.format(second * 1000)
    }
}
