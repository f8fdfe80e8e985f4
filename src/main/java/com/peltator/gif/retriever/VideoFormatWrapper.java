package com.peltator.gif.retriever;

import com.luck.picture.lib.tools.ExtractVideoInfoUtil;
import com.peltator.gif.app.GifApplication;

import java.io.File;

/**
 * Reads a video's format before its frames are extracted: frame rate, duration (ms) and size.
 * The values come from the album library's ExtractVideoInfoUtil.
 */
public class VideoFormatWrapper {

    public static class VideoFormat {
        public int fps;
        public int videoDuration;
        public int videoWidth;
        public int videoHeight;
    }

    private ExtractVideoInfoUtil infoUtil;

    /** @return false when the file doesn't exist */
    public boolean setDataSource(String path) {
        if (path == null || !new File(path).exists()) {
            return false;
        }
        infoUtil = new ExtractVideoInfoUtil(GifApplication.Companion.getContext(), path);
        return true;
    }

    /** @return the format, or null when the source has no readable duration or size */
    public VideoFormat getAndCheckVideoFormat() {
        if (infoUtil == null) {
            return null;
        }
        String length = infoUtil.getVideoLength();
        if (length == null || infoUtil.getVideoWidth() <= 0 || infoUtil.getVideoHeight() <= 0) {
            return null;
        }
        VideoFormat format = new VideoFormat();
        format.videoDuration = (int) Long.parseLong(length);
        format.videoWidth = infoUtil.getVideoWidth();
        format.videoHeight = infoUtil.getVideoHeight();
        format.fps = Math.round(infoUtil.getVideoFrameRate());
        return format;
    }

    public void release() {
        if (infoUtil != null) {
            infoUtil.release();
            infoUtil = null;
        }
    }
}
