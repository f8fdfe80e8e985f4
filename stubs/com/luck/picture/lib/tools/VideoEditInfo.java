// Stands in for com.luck.picture.lib.tools.VideoEditInfo (the app's PictureSelector fork; not served):
// one thumbnail of ExtractFrameWorkThread, its file and the time in the video (ms) it was taken at.
package com.luck.picture.lib.tools;

public class VideoEditInfo {
    public String path;
    public long time;

    public VideoEditInfo(String path, long time) {
        this.path = path;
        this.time = time;
    }
}
