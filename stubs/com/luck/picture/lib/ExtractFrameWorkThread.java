// Stands in for com.luck.picture.lib.ExtractFrameWorkThread (the app's PictureSelector fork; not served):
// takes thumbnailsCount thumbnails of a video, evenly spread between startMs and endMs and scaled to
// width x height, into outDir; each one is sent to the handler as a Message (what = 0, obj = VideoEditInfo).
// The frames are cut by RxFFmpegInvoke (ffmpeg).
package com.luck.picture.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.luck.picture.lib.tools.VideoEditInfo;

import java.io.File;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

public class ExtractFrameWorkThread extends Thread {

    public static final int MSG_SAVE_SUCCESS = 0;

    private final int width;
    private final int height;
    private final Handler handler;
    private final String videoPath;
    private final String outDir;
    private final long startMs;
    private final long endMs;
    private final int thumbnailsCount;
    private volatile boolean stopped;

    public ExtractFrameWorkThread(Context context, int width, int height, Handler handler, String videoPath,
                                  String outDir, long startMs, long endMs, int thumbnailsCount) {
        this.width = width;
        this.height = height;
        this.handler = handler;
        this.videoPath = videoPath;
        this.outDir = outDir;
        this.startMs = startMs;
        this.endMs = endMs;
        this.thumbnailsCount = thumbnailsCount;
    }

    @Override
    public void run() {
        if (videoPath == null || outDir == null || thumbnailsCount <= 0) {
            return;
        }
        new File(outDir).mkdirs();
        long interval = (endMs - startMs) / thumbnailsCount;
        for (int i = 0; i < thumbnailsCount && !stopped; i++) {
            long time = startMs + interval * i;
            File out = new File(outDir, System.currentTimeMillis() + "_" + i + ".jpg");
            String[] cmd = {"ffmpeg", "-ss", String.valueOf(time / 1000.0), "-i", videoPath, "-frames:v", "1",
                    "-vf", "scale=" + Math.max(width, 1) + ":" + Math.max(height, 1), out.getAbsolutePath()};
            if (RxFFmpegInvoke.getInstance().runCommand(cmd, null) != 0 || !out.exists() || stopped) {
                continue;
            }
            Message msg = handler.obtainMessage(MSG_SAVE_SUCCESS, new VideoEditInfo(out.getAbsolutePath(), time));
            handler.sendMessage(msg);
        }
    }

    public void stopExtract() {
        stopped = true;
    }
}
