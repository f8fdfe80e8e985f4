// Stands in for com.luck.picture.lib.CameraActivity (the app's PictureSelector fork; not served): records
// a video (extra "type" 2) or takes a picture (type 1) with the system camera app, then returns it as the
// album's pick does (PictureSelector.putIntentResult: one LocalMedia with path, mime type and duration).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.ExtractVideoInfoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    private File outFile;
    private boolean video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        video = getIntent().getIntExtra("type", 2) == 2;
        File dir = getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir();
        outFile = new File(dir, System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        Intent capture = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
        if (capture.resolveActivity(getPackageManager()) == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        startActivityForResult(capture, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE || resultCode != RESULT_OK || !outFile.exists()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        LocalMedia media = new LocalMedia();
        media.setPath(outFile.getAbsolutePath());
        media.setRealPath(outFile.getAbsolutePath());
        media.setMimeType(video ? "video/mp4" : "image/jpeg");
        if (video) {
            ExtractVideoInfoUtil info = new ExtractVideoInfoUtil(this, outFile.getAbsolutePath());
            String length = info.getVideoLength();
            media.setDuration(length != null ? Long.parseLong(length) : 0L);
            info.release();
        }
        List<LocalMedia> result = new ArrayList<>();
        result.add(media);
        setResult(RESULT_OK, PictureSelector.putIntentResult(result));
        finish();
    }
}
