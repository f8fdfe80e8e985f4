/*
 * Lets the user pick a target size for a GIF passed in by path and forwards the choice to
 * GifCompressResultActivity. initData reads the intent and measures the file in KB. It also shows
 * the GIF as a looping drawable. The radio group and the slider both write mWantCompressSize, and
 * moving the slider unchecks the radios. On save, the target is checked against the measured size
 * before the intent is built. The drawable is recycled in onDestroy.
 */
package com.peltator.gif.ui.activity

import android.app.AlertDialog
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import com.common.component.base.BaseActivity
import com.common.component.umeng.UmengEvent
import com.common.component.utils.FileUtils
import com.common.component.utils.ToastUtils
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.peltator.gif.R
import kotlinx.android.synthetic.main.activity_gif_compress.*
import pl.droidsonroids.gif.GifDrawable
import java.io.File

class GifCompressActivity : BaseActivity(), View.OnClickListener {

    private var imgList = ArrayList<String>()

    // 默认5M可选
    private var mWantCompressSize = 5 * 1024

    // 目前GIF大小
    private var mGifKbSize = 0

    // 目前GIF路径
    private var mGifPath: String? = null

    // 目前GIF展示
    private var mGifDrawable: GifDrawable? = null

    private var mGifSpeed = 1000

    override fun layoutId() = R.layout.activity_gif_compress

    /**
     * Frame paths and speed are only passed through to the result screen; this screen does not use
     * them.
     */
    override fun initData() {
        imgList = intent.getStringArrayListExtra("extra_imgs_path") ?: imgList
        val gifPath = intent.getStringExtra("extra_gif_path")
        mGifPath = gifPath

        gifPath?.let {
            try {
                // Content URIs are parsed as they are, and plain paths are wrapped as file URIs,
                // so length() can branch on the scheme.
                val uri = if (FileUtils.isContentUriPath(it)) Uri.parse(it) else Uri.fromFile(File(it))
                val fileLength = length(uri)
                tv_gif_size.text = FileUtils.getPrintSize(fileLength)
                mGifKbSize = getGifKBSize(fileLength)
                val drawable = GifDrawable(contentResolver, uri).apply {
                    // A loop count of 0 makes the preview loop endlessly.
                    loopCount = 0
                }
                iv_gif.setImageDrawable(drawable)
                mGifDrawable = drawable
            } catch (e: Exception) {

            }
        }
        mGifSpeed = intent.getIntExtra("extra_gif_speed", 1000)
    }

    /**
     * Bytes to KB, truncated: 1,572,864 bytes gives 1536.
     */
    private fun getGifKBSize(length: Long) = (length / 1024.0F).toInt()

    /**
     * File URIs are measured directly. Content URIs are resolved through the DATA column to a file
     * path. Any other scheme, or an empty cursor, returns 0.
     */
    private fun length(uri: Uri): Long {
        var fileSize = 0L
        when (uri.scheme) {
            ContentResolver.SCHEME_FILE -> {
                fileSize = File(uri.path).length()
            }
            ContentResolver.SCHEME_CONTENT -> {
                val cursor = contentResolver.query(uri, null, null, null, null)
                cursor?.run {
                    if (moveToFirst()) {
                        fileSize = File(getString(getColumnIndex(MediaStore.Images.ImageColumns.DATA))).length()
                    }
                }
            }
        }
        return fileSize
    }

    override fun initListener() = with(this) {
        iv_result_back.setOnClickListener(this)
        tv_compress_and_save.setOnClickListener(this)
        sw_keep_gif_size.setOnClickListener(this)
        rg_choose_size.setOnCheckedChangeListener { _, checkedId ->
            mWantCompressSize = when (checkedId) {
                R.id.rb_200k -> 200
                R.id.rb_500k -> 500
                R.id.rb_10M -> 10 * 1024
                R.id.rb_20M -> 20 * 1024
                else -> mWantCompressSize
            }
            UmengEvent.onEvent("gif_cutdown_other_size", mWantCompressSize.toString())
        }

        sb_gif_size.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(view: RangeSeekBar?, leftValue: Float, rightValue: Float, isFromUser: Boolean) {
                UmengEvent.onEvent("gif_cutdown_block_times")
                // Clears the radio buttons so that only the slider's value is in effect.
                clearRbCheck()
                view?.run {
                    // Slider steps 0 to 3 map to 1, 2, 3 and 5 MB; any other step keeps the
                    // current target.
                    mWantCompressSize = when (leftSeekBar.progress.toFloat()) {
                        0F -> 1024
                        1F -> 2 * 1024
                        2F -> 3 * 1024
                        3F -> 5 * 1024
                        else -> mWantCompressSize
                    }
                }
            }

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {

            }

            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {

            }
        })
    }

    private fun clearRbCheck() = with(this) {
        rb_200k.isChecked = false
        rb_500k.isChecked = false
        rb_10M.isChecked = false
        rb_20M.isChecked = false
    }

    override fun initView() = with(this) {
        sb_gif_size.setProgress(100F)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_compress_and_save -> {
                with(this) {
                    // A target above the current size cannot be a reduction. For a 1536 KB GIF,
                    // choosing 2 MB (2048) shows the tip instead of continuing.
                    if (mWantCompressSize > mGifKbSize) {
                        ToastUtils.show(this, getString(R.string.str_tips_gif_size), 1)
                    } else {
                        val intent = Intent(this, GifCompressResultActivity::class.java)
                        intent.putStringArrayListExtra("extra_imgs_path", imgList)
                        intent.putExtra("extra_gif_path", mGifPath)
                        intent.putExtra("extra_gif_compress_size", mWantCompressSize)
                        intent.putExtra("extra_gif_speed", mGifSpeed)
                        intent.putExtra("extra_remove_water", false)
                        // The keep-size switch state is passed along as a flag for the result
                        // screen.
                        intent.putExtra("extra_gif_keep_size", sw_keep_gif_size.isChecked)
                        startActivity(intent)
                    }
                }
            }
            R.id.sw_keep_gif_size -> {
                UmengEvent.onEvent("gif_cutdown_keep_ratio")
                if (sw_keep_gif_size.isChecked) {
                    val dialog = AlertDialog.Builder(this).setCancelable(true).setMessage(getString(R.string.str_gif_limit_size)).create()
                    dialog.show()
                    // The notice closes itself after two seconds, unless the user has already
                    // closed it or the activity is finishing.
                    Handler().postDelayed({
                        if (!isFinishing && dialog.isShowing) {
                            dialog.dismiss()
                        }
                    }, 2000)
                }
            }
            R.id.iv_result_back -> finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mGifDrawable?.recycle()
    }
}
