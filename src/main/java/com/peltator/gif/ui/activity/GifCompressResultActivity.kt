/*
 * Shows the result of compressing a GIF. initData reads the source GIF path, the frame paths and
 * the options from the launching intent, previews the source and asks the presenter to build the
 * compressed file. The presenter reports back through onProgress, onCompressSucceed and
 * onCompressFail, which update the progress bar, the status text and the sizes. The presenter is
 * attached in initView and detached in onDestroy. The save buttons copy the finished file to the
 * album at most once per screen.
 */
package com.peltator.gif.ui.activity

import android.app.Activity
import android.view.View
import com.common.component.base.BaseActivity
import com.common.component.utils.FileUtils
import com.common.component.utils.GlideUtils
import com.common.component.utils.ToastUtils
import com.peltator.gif.R
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.ext.copyToAlbum
import com.peltator.gif.mvp.contract.GifCompressResultContract
import com.peltator.gif.mvp.presenter.GifCompressResultPresenter
import kotlinx.android.synthetic.main.activity_gif_compress_result.*

class GifCompressResultActivity : BaseActivity(), GifCompressResultContract.View, View.OnClickListener {

    // Holds the frame paths, and stays empty when the intent carries no "extra_imgs_path" list.
    private var imgList = ArrayList<String>()

    // Set only on success, so save clicks do nothing until compression has finished.
    var compressReulstPath: String? = null

    // Stops the same result from being copied to the album twice.
    private var hasSaved = false

    private val mPresenter by lazy { GifCompressResultPresenter() }

    override fun layoutId() = R.layout.activity_gif_compress_result


    override fun initListener() = with(this) {
        iv_gif_download.setOnClickListener(this)
        tv_compress_and_save.setOnClickListener(this)
        iv_result_back.setOnClickListener(this)
    }

    override fun initData() = with(this) {
        imgList = intent.getStringArrayListExtra("extra_imgs_path") ?: imgList

        val gifPath = intent.getStringExtra("extra_gif_path")

        GlideUtils.loadGif(this, gifPath, iv_gif_preview)

        // When an extra is missing, these defaults apply: speed 1000, compress size 0, and both
        // flags false.
        val gifSpeed = intent.getIntExtra("extra_gif_speed", 1000)
        val wantCompressSize = intent.getIntExtra("extra_gif_compress_size", 0)
        val keepGifSize = intent.getBooleanExtra("extra_gif_keep_size", false)
        val removeWater = intent.getBooleanExtra("extra_remove_water", false)

        // The canvas size is fixed at 100 by 100, whatever the input frames are.
        val gifConfig = GifConfig(
                listPath = imgList, period = gifSpeed, canvasSize = Pair(100, 100))
        // Compression starts only when a source path was passed, but the size line below is still
        // set.
        gifPath?.let {
            mPresenter.makeGif(this, wantCompressSize, keepGifSize, removeWater, gifConfig, it)
        }
        tv_gif_size.text = "${getString(R.string.str_success_front_gifzoom)}：${FileUtils.getPrintSize(gifPath)}"
        return@with
    }

    override fun initView() = with(this) {
        mPresenter.attachView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun onProgress(progress: Int) {
        // Takes a percent value, so 42 moves the bar to 42 and shows "42%".
        sb_compress.progress = progress
        tv_compress_value.text = "$progress%"
    }

    override fun onCompressSucceed(filePath: String) {
        tv_compress_status.text = getString(R.string.str_success_gifzoom)
        ToastUtils.show(this, getString(R.string.str_success_gifzoom), 1)
        val printSize = FileUtils.getPrintSize(filePath)
        tv_compress_gif_size.text = "${getString(R.string.str_success_back_gifzoom)}：$printSize"
        compressReulstPath = filePath
    }

    override fun onCompressFail() {
        tv_compress_status.text = getString(R.string.str_fail_gifzoom)
        ToastUtils.show(this, getString(R.string.str_fail_gifzoom), 1)
    }

    override fun showLoading(message: String) {

    }

    override fun dismissLoading() {
    }

    override fun getCurActivity(): Activity {
        return this
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The toast appears on every click once a result exists, but the copy runs only on the
            // first.
            R.id.tv_compress_and_save, R.id.iv_gif_download -> {
                if (!compressReulstPath.isNullOrEmpty()) {
                    ToastUtils.show(this, getString(R.string.str_gif_download), 1)
                    if (!hasSaved) {
                        compressReulstPath?.copyToAlbum()
                        hasSaved = true
                    }
                }
            }
            R.id.iv_result_back -> {
                // Skips finish when the activity is already finishing, for example after a quick
                // second tap.
                if (!isFinishing) {
                    finish()
                }
            }
        }
    }
}
