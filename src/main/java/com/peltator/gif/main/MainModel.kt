/*
 * Turns a recorded or picked video into a series of JPEG frames, or passes a list of chosen images
 * straight through, and reports the outcome to a ConvertListener. The caller first gets an intent
 * from recordVideoIntent or getVideoToGifIntent. It later feeds the activity result to
 * onActivityResult, which sends video paths to previewOnBitmapsGot. That method reads metadata
 * into the shared size, rotation, duration and count fields, then extracts frames on an IO thread
 * and delivers progress and results on the main thread. recordFile links a recording intent to its
 * later result, and release disposes any running extraction.
 */
package com.peltator.gif.main

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.text.TextUtils

import com.tordavia.basekit.mmrc.MediaMetadataRetrieverCompat
import com.tordavia.basekit.utils.DeviceUtils
import com.tordavia.basekit.utils.ImageUtils
import com.tordavia.basekit.utils.LogUtils
import com.tordavia.basekit.utils.ToastUtils
import com.tordavia.basekit.utils.UriUtils
import com.peltator.gif.R

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.UUID

class MainModel(private val activity: Activity) {

    /**
     * Set by createMediaFile and read when the result for request code 222 arrives, so the same
     * instance must serve both the intent and the result.
     */
    private var recordFile: File? = null
    /**
     * Holds the running frame extraction so that release can stop it.
     */
    private var disposable: Disposable? = null
    private val mmrc = MediaMetadataRetrieverCompat()
    /**
     * These fields are overwritten by previewOnBitmapsGot from the video metadata and read inside
     * its background loop.
     */
    private var width: Int = 0
    private var height: Int = 0
    private var count: Int = 0
    private var rotation: Float = 0f
    private var duration: Int = 0

    /**
     * Below Android 7.0 the output goes straight to the file URI with quality extra 1. From 7.0
     * up, a MediaStore video row whose data column holds the same file path is inserted, and its
     * content URI is passed instead. If the file can't be made, the URI or the row's path is
     * simply left out.
     */
    fun recordVideoIntent() = run {
        val SDK_INT = Build.VERSION.SDK_INT
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        var file: File? = null
        var fileUri: Uri? = null
        try {
            file = createMediaFile()
            if (file != null) {
                fileUri = Uri.fromFile(file)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (SDK_INT < Build.VERSION_CODES.N) {
            //7.0以下
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
        } else {
            val values = ContentValues(1)
            if (file != null) {
                values.put(MediaStore.Images.Media.DATA, file.absolutePath)
            }
            val uriVideo = activity.application.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriVideo)
        }
        return@run intent
    }

    /**
     * Asks for content of any video type; onActivityResult handles the pick under request code 111
     * by reading data.data.
     */
    fun getVideoToGifIntent() = run {
        val intent = Intent()
        intent.type = "video/*" //视频
        intent.action = Intent.ACTION_GET_CONTENT
        return@run intent
    }

    @Throws(IOException::class)
    fun createMediaFile(): File? {
        var file: File? = null
        // Wipes all three cache folders first, so earlier frames and recordings are deleted before
        // the new file is made.
        clear()
        if (DeviceUtils.isSDCardEnable()) {
            val path = DeviceUtils.getSDCardPath()
            val dir = File("$path/peltator/gifmaster/.video")
            // The method returns null when external storage is unavailable or the folder can't be
            // created.
            if (!dir.exists() && !dir.mkdirs()) {
                LogUtils.e("文件夹创建失败")
            } else {
                var timeStamp = System.currentTimeMillis().toString()
                // Keeps only the digits after the seventh, e.g. 1234567890123 gives
                // VID_890123.mp4.
                timeStamp = timeStamp.substring(7)
                val imageFileName = "VID_" + timeStamp
                val name = ".mp4"
                recordFile = File(dir.toString() + File.separator + imageFileName + name)
                recordFile?.createNewFile()
                file = recordFile
            }
        }
        return file
    }

    fun clear() {
        CleanUtils.deleteDir(Environment.getExternalStorageDirectory().toString() + "/peltator/gifmaster/.compress")
        CleanUtils.deleteDir(Environment.getExternalStorageDirectory().toString() + "/peltator/gifmaster/.video")
        CleanUtils.deleteDir(Environment.getExternalStorageDirectory().toString() + "/peltator/gifmaster/.photo")
    }

    /**
     * Results with no intent or without RESULT_OK are ignored. Code 111 resolves the picked URI to
     * a file path, 222 uses the file made for the recording, and 123 passes the "select_result"
     * string list straight to onConvertSuccess with true.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, convertListener: ConvertListener?) {
        data ?: return
        if (resultCode != Activity.RESULT_OK)
            return

        when (requestCode) {
            //选择相册
            111 -> {
                val videoPath = UriUtils.getRealPathFromUri(activity, data.data)
                previewOnBitmapsGot(false, videoPath, convertListener)
            }
            //录视频
            222 -> {
                recordFile?.run {
                    val videoPath = absolutePath
                    previewOnBitmapsGot(true, videoPath, convertListener)
                }
            }
            //选择现有图片
            123 -> {
                val images = data.getStringArrayListExtra("select_result")
                convertListener?.onConvertSuccess(true, images)
            }
        }
    }

    private fun previewOnBitmapsGot(isRecord: Boolean, path: String, convertListener: ConvertListener?) {
        // Read as frames per second, with "1" as the default.
        val second = PreferenceManager.getDefaultSharedPreferences(activity).getString("key_count_list", "1")
        val paths = arrayListOf<String>()
        try {
            // A file that can't be opened reports onConvertFail and stops before any metadata is
            // read.
            mmrc.setMediaDataSource(path)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            convertListener?.onConvertFail(e)
            return
        }
        width = mmrc.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
        height = mmrc.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
        rotation = mmrc.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION).toFloat()
        duration = mmrc.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toInt()
        // 抽帧间隔（毫秒）
        val mPerSecond = 1000 / second.toFloat()
        count = (duration / mPerSecond).toInt()
        // Below two frames a toast is shown and the method returns without calling the listener.
        if (count < 2) {
            ToastUtils.showShort(activity.resources.getString(R.string.toast_pic_count))
            return
        }
        // Box used only for recorded frames: the long side is 360, swapped for rotated video (see
        // getMaxSize).
        val newWidth = getMaxSize(rotation, width, height, 360)[0]
        val newHeight = getMaxSize(rotation, width, height, 360)[1]
        // Long videos are cut to their first 100 frames at the chosen interval.
        count = minOf(100, count)
        disposable = Observable.create(ObservableOnSubscribe<ImageItem> { s ->
            val maxSize = activity.resources.getDimension(R.dimen.image_max_size)
            // The larger side is scaled to image_max_size, and this ratio sets the size the frames
            // are retrieved at.
            val scale = if (width > height) {
                maxSize / width
            } else {
                maxSize / height
            }
            try {
                for (i in 0 until count) {
                    LogUtils.d("""
                        $count---->${i + 1}
                        rotation-->$rotation
                        width----->$width
                        height---->$height
                        newWidth-->$newWidth
                        newHeight-->$newHeight
                        """)

                    LogUtils.e("t1 $i")

                    // Frame i is requested at i*1000*mPerSecond, e.g. frame 3 at a 500 ms interval
                    // asks for 1500000, taking the closest frame.
                    val bitmap = mmrc.getScaledFrameAtTime((i * 1000 * mPerSecond).toLong(), MediaMetadataRetriever.OPTION_CLOSEST, (width * scale).toInt(), (height * scale).toInt())
                    LogUtils.e("t2 $i")
                    var filePath = Environment.getExternalStorageDirectory().toString() + "/peltator/gifmaster/.photo"
                    // The UUID keeps names from separate runs apart inside the shared .photo
                    // folder.
                    val bitmapName = "vframe_${UUID.randomUUID()}_${i + 1}.jpg"
                    val imageFile = File(filePath, bitmapName)
                    filePath = imageFile.absolutePath

                    // Recorded frames are rotated by the metadata rotation and shrunk to newWidth
                    // by newHeight; frames from picked videos are saved as retrieved.
                    if (isRecord) {
                        LogUtils.e("isRecord video")
                        val bitmapRotate = ImageUtils.rotate(bitmap, rotation.toInt(), 0f, 0f)
                        val bitmapScaled = ImageUtils.compressByScale(bitmapRotate, newWidth.toInt(), newHeight.toInt())
                        ImageUtils.save(bitmapScaled, filePath, Bitmap.CompressFormat.JPEG, true)
                    } else {
                        ImageUtils.save(bitmap, filePath, Bitmap.CompressFormat.JPEG, true)
                    }
                    // Index is 1-based so the last frame reports 100 percent.
                    s!!.onNext(ImageItem(filePath, i + 1, count))
                }
            } catch (e: Exception) {
                s.onError(e)
                e.printStackTrace()
            }
            s!!.onComplete()
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    it.run {
                        if (!TextUtils.isEmpty(it.imagePath)) {
                            paths.add(it.imagePath!!)
                        }
                        // Integer percent, e.g. frame 7 of 14 gives 50.
                        convertListener?.onConvertProgress(path, 100 * this.imageIndex / this.imageTotal)
                    }
                }
                .doOnComplete {
                    // Paths arrive in frame order; false marks the video route, unlike the true
                    // sent for picked images.
                    convertListener?.onConvertSuccess(false, paths)
                }
                .doOnError {
                    it.run { convertListener?.onConvertFail(it) }
                }
                .subscribe()
    }

    /**
     * Fits the longer side to maxSize keeping the aspect ratio, then swaps the pair for rotations
     * other than 0 and 180. For example, 1920x1080 with 360 gives 360x202.5, or 202.5x360 at
     * rotation 90.
     */
    fun getMaxSize(rotation: Float, iWidth: Int, iHeight: Int, maxSize: Int): Array<Double> {
        var height = maxSize.toDouble()
        var width = maxSize.toDouble()
        if (iWidth > iHeight) {
            width = maxSize.toDouble()
            height = iHeight * width / iWidth
        } else {
            height = maxSize.toDouble()
            width = iWidth * height / iHeight
        }

        if (rotation.toInt() == 0 || rotation.toInt() == 180) {
            return arrayOf(width, height)
        }
        return arrayOf(height, width)
    }

    /**
     * Does nothing when no extraction was started; once disposed, no further progress or success
     * reaches the listener.
     */
    fun release() {
        disposable ?: return
        disposable!!.dispose()
    }
}
