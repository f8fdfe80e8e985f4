/*
 * Opens the media picker and then routes what the user picked. Every usable image path is
 * collected into one list for the GIF preview screen. The first video found instead opens either
 * the trimming screen or the preview, and routing stops there. recordVideo starts the camera
 * screen for a result. A null activity makes every method return without doing anything.
 */
package com.peltator.gif.mvp.model

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.luck.picture.lib.CameraActivity
import com.luck.picture.lib.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.peltator.gif.R
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.ui.activity.GifPreviewActivity
import com.peltator.gif.ui.activity.VideoEditActivity

class MainModel {

    /**
     * chooseMode sets which media kind the gallery lists; only when it equals ofVideo() does
     * selection become single (mode 1), otherwise it is multiple.
     */
    fun openAlbum(activity: Activity?, chooseMode: Int) {
        if (activity == null) {
            return
        }

        PictureSelector.create(activity)
                .openGallery(chooseMode)// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_default_style)// 主题样式设置
                .maxSelectNum(100)// 总共可选择的数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(if (chooseMode == PictureMimeType.ofVideo()) 1 else 2)// 单选 or 多选
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(false)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .isOpenStyleCheckNumMode(true)// 选中的顺序编号
                .setOutputCameraPath(GifConstants.DIR_IMAGE_CACHE)//自定义拍照保存路径
                .compress(true)// 是否压缩
                .imageEngine(GlideEngine(160, 160))// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .isGif(false)// 是否显示gif图片
                .openClickSound(false)// 是否开启点击声音
                .minimumCompressSize(500)// 小于500kb的图片不压缩
                .videoMaxSecond(60 * 60)// 显示多少秒以内的视频or音频也可适用
                .forResult(188)//结果回调onActivityResult code
    }

    /**
     * Entries with an empty path, and mime types other than 1 or 2, are skipped, so list order
     * decides which video is acted on.
     */
    fun handleLocalMedia(activity: Activity?, localMedias: List<LocalMedia>) {
        if (activity == null) {
            return
        }

        val imgs = ArrayList<String>()
        for (localMedia in localMedias) {
            if (TextUtils.isEmpty(localMedia.path)) {
                continue
            }

            val pictureType = PictureMimeType.getMimeType(localMedia.mimeType)
            when (pictureType) {
                1 -> {
                    imgs.add(localMedia.path)
                }
                2 -> {
                    // Videos longer than 15 seconds are trimmed first
                    val intent = if (localMedia.duration / 1000 > 15L)
                        // Duration is in milliseconds and is divided with integer truncation:
                        // 20000 gives 20, which is over 15, so the editor opens with path and
                        // duration; 15999 gives 15 and goes straight to preview.
                        Intent(activity, VideoEditActivity::class.java).apply {
                            putExtra("extra_video_path", localMedia.path)
                            putExtra("extra_video_duration", localMedia.duration)
                        }
                    else Intent(activity, GifPreviewActivity::class.java).apply {
                        putExtra("extra_video_path", localMedia.path)
                    }
                    activity.startActivity(intent)
                    // Returning here ends the loop, so later entries and any images already
                    // collected are never opened.
                    return
                }
                else -> continue
            }
        }

        // Nothing starts when no usable image was picked.
        if (imgs.isNotEmpty()) {
            val intent = Intent(activity, GifPreviewActivity::class.java).apply {
                putStringArrayListExtra("extra_imgs_path", imgs)
                putExtra("extra_gif_speed", 1000)
            }
            activity.startActivity(intent)
        }
    }

    fun recordVideo(activity: Activity?) {
        if (activity == null) {
            return
        }
        val intent = Intent(activity, CameraActivity::class.java)
        intent.putExtra("type", 2)
        // The camera result comes back under request code 909, separate from the picker's code,
        // and the intent carries type 2.
        activity.startActivityForResult(intent, 909)
    }

}
