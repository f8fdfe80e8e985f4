// Stands in for com.luck.picture.lib.tools.PictureUtils (the app's PictureSelector fork; not served):
// the folder for the trim screen's thumbnails and deleting a file or folder.
package com.luck.picture.lib.tools;

import android.content.Context;

import java.io.File;

public class PictureUtils {

    public static String getSaveEditThumbnailDir(Context context) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, "thumb_edit");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
