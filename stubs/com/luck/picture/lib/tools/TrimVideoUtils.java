// Stands in for com.luck.picture.lib.tools.TrimVideoUtils (the app's PictureSelector fork; not served):
// cuts [startS, endS] seconds of a video into trimFile and reports the result to its TrimFileCallBack
// (error -10: the source doesn't exist, -11: the cut failed). The cut is done by RxFFmpegInvoke (ffmpeg).
package com.luck.picture.lib.tools;

import android.content.Context;

import java.io.File;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

public class TrimVideoUtils {

    public interface TrimFileCallBack {
        void trimError(int eType);

        void trimCallback(boolean isNew, int startS, int endS, int vTotal, File file, File trimFile);
    }

    private static final TrimVideoUtils INSTANCE = new TrimVideoUtils();

    private TrimFileCallBack trimCallBack;

    public static TrimVideoUtils getInstance() {
        return INSTANCE;
    }

    public void setTrimCallBack(TrimFileCallBack trimCallBack) {
        this.trimCallBack = trimCallBack;
    }

    public void startTrim(Context context, boolean isNew, int startS, int endS, String path, File trimFile) {
        TrimFileCallBack callBack = trimCallBack;
        File file = new File(path);
        if (!file.exists()) {
            if (callBack != null) callBack.trimError(-10);
            return;
        }
        if (trimFile.getParentFile() != null) {
            trimFile.getParentFile().mkdirs();
        }
        String[] cmd = {"ffmpeg", "-ss", String.valueOf(startS), "-i", path, "-t", String.valueOf(endS - startS),
                "-c", "copy", trimFile.getAbsolutePath()};
        int code = RxFFmpegInvoke.getInstance().runCommand(cmd, null);
        if (callBack == null) {
            return;
        }
        if (code == 0 && trimFile.exists()) {
            callBack.trimCallback(isNew, startS, endS, endS - startS, file, trimFile);
        } else {
            callBack.trimError(-11);
        }
    }
}
