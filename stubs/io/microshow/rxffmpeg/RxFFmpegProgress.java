// Stands in for io.microshow.rxffmpeg.RxFFmpegProgress (RxFFmpeg, not served): one progress report of
// RxFFmpegInvoke.runCommandRxJava; progressTime is the position reached, in microseconds.
package io.microshow.rxffmpeg;

public class RxFFmpegProgress {
    public static final int STATE_RUNNING = 1;

    public int state;
    public int progress;
    public long progressTime;

    public RxFFmpegProgress(int state, int progress, long progressTime) {
        this.state = state;
        this.progress = progress;
        this.progressTime = progressTime;
    }
}
