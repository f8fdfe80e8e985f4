/*
 * Shows one GIF file, whose path comes from the fragment arguments, with its file size and pixel
 * dimensions, and offers sharing and re-editing. On lazy load the file is read once for its bounds
 * and once into a looping GifDrawable kept in a field, which onDestroy recycles. Tapping edit
 * hands the path and drawable to the presenter, which reports back through the progress, success
 * and failure callbacks. Success opens GifPreviewActivity with the extracted frame paths.
 */
package com.peltator.gif.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import com.common.component.base.BaseFragment
import com.common.component.umeng.UmengEvent
import com.common.component.utils.AntiShake
import com.common.component.utils.FileUtils
import com.common.component.utils.ProgressDialogUtil
import com.common.component.utils.ShareHelper
import com.common.component.utils.ToastUtils
import com.peltator.gif.R
import com.peltator.gif.bean.SharePlatform
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.ext.decodeGif
import com.peltator.gif.mvp.contract.MyGifContract
import com.peltator.gif.mvp.presenter.MyGifPresenter
import com.peltator.gif.ui.activity.GifPreviewActivity
import java.io.File
import kotlinx.android.synthetic.main.fragment_gif_detail.*
import pl.droidsonroids.gif.GifDrawable

class GifDetailFragment : BaseFragment(), MyGifContract.View, View.OnClickListener {

    private val mPresenter by lazy { MyGifPresenter() }
    /**
     * Set only by initGifDetail, and stays null when the path is missing or decoding yields
     * nothing, which disables editing in decodeGif.
     */
    private var gifDrawable: GifDrawable? = null
    /**
     * Read from the arguments on each access, so it matches what newInstance stored, and it is
     * null when no path was passed.
     */
    private val gifPath: String?
        get() = arguments?.getString(GifConstants.DIR_GIF)

    companion object {
        fun newInstance(gifPath: String?): GifDetailFragment {
            val fragment = GifDetailFragment()
            val args = Bundle()
            args.putString(GifConstants.DIR_GIF, gifPath)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_gif_detail
    }

    override fun initView() {
        // Attaching here lets the presenter reach the extraction callbacks below, and onDestroy
        // detaches it.
        mPresenter.attachView(this)
        tv_gif_detail_share_qq.setOnClickListener(this)
        tv_gif_detail_share_wechat.setOnClickListener(this)
        tv_gif_detail_share_sina.setOnClickListener(this)
        tv_gif_detail_share_more.setOnClickListener(this)
        tv_edit.setOnClickListener(this)
    }

    override fun lazyLoad() {
        initGifDetail()
    }

    private fun initGifDetail() {
        try {
            gifPath?.let { path ->
                // Only read the image bounds, no bitmap is allocated
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(path, options)
                // The width and height below come from the bounds-only decode, so a 320 by 240
                // file shows 320x240px.
                tv_gif_size.text = getString(R.string.text_current_gif_length, FileUtils.getPrintSize(path))
                tv_gif_dimension.text = getString(R.string.text_current_gif_size, "${options.outWidth}x${options.outHeight}px")
                val gifDrawable = path.decodeGif()
                gifDrawable?.apply {
                    // In this GIF library a loop count of zero makes the animation repeat without
                    // end.
                    loopCount = 0
                    iv_gif.setImageDrawable(this)
                }
                // Stored even when null, so the field reflects the latest decode attempt.
                this.gifDrawable = gifDrawable
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        // The drawable is recycled to free its native frame memory before the presenter is
        // detached.
        releaseGif()
        mPresenter.detachView()
        super.onDestroy()
    }

    private fun releaseGif() {
        // With a null drawable the test is null != true, which passes, and the safe call then does
        // nothing.
        if (gifDrawable?.isRecycled != true) {
            gifDrawable?.recycle()
        }
    }


    override fun onExtractFrameSuccess(gifFrameList: ArrayList<String>, gifSpeed: Int) {
        ProgressDialogUtil.dismiss()
        context?.startActivity(Intent(context, GifPreviewActivity::class.java).apply {
            putStringArrayListExtra("extra_imgs_path", gifFrameList)
            // The presenter's delay is raised to at least 20, so 10 becomes 20 while 60 passes
            // unchanged.
            putExtra("extra_gif_speed", getSpeed(gifSpeed))
            putExtra("extra_gif_reedit", true)
        })
    }

    override fun onExtractFrameProgress(progress: Int) {
        // Each progress step shows the dialog again with the new percentage, such as 45%.
        showLoading("$progress%")
    }

    override fun onExtractFrameFailure(msg: String) {
        ProgressDialogUtil.dismiss()
        ToastUtils.showShort(requireContext(), getString(R.string.toast_extract_gif_fail))
    }

    override fun showLoading(message: String) {
        ProgressDialogUtil.showProgress(requireContext(), message, false)
    }

    override fun dismissLoading() {
        ProgressDialogUtil.dismiss()
    }

    override fun getCurActivity(): Activity? {
        return activity
    }

    override fun onEmptyView() {
    }

    override fun onGetDataFormLocal(listPath: ArrayList<String>) {
    }

    override fun onClick(v: View) {
        // Taps that AntiShake.check flags are dropped, so a share or an extraction is not started
        // twice.
        if (AntiShake.check(v.id)) {
            return
        }
        when (v.id) {
            R.id.tv_edit -> decodeGif()
            R.id.tv_gif_detail_share_more -> shareSystem()
            R.id.tv_gif_detail_share_wechat -> {
                UmengEvent.onEvent("op_share_to_wx")
                shareGif(SharePlatform.WECHAT)
            }
            R.id.tv_gif_detail_share_qq -> {
                UmengEvent.onEvent("op_share_to_qq")
                shareGif(SharePlatform.QQ)
            }
            R.id.tv_gif_detail_share_sina -> {
                UmengEvent.onEvent("op_share_to_sina")
                shareGif(SharePlatform.SINA)
            }
        }
    }

    private fun decodeGif() {
        gifPath?.let { path ->
            if (path.isNotEmpty() && gifDrawable?.isRecycled != true) {
                // The mutable field is copied to a local so it can be smart-cast to non-null.
                val gifDrawable = gifDrawable
                if (gifDrawable != null) {
                    val message = getString(R.string.text_gif_converting)
                    showLoading(message)
                    mPresenter.extractGif(path, gifDrawable)
                }
            }
        }
    }

    // Frame delay is never below 20
    private fun getSpeed(gifSpeed: Int): Int {
        return Math.max(20, gifSpeed)
    }

    private fun shareSystem() {
        // A missing or empty path ends here, before a File or content Uri is built.
        if (FileUtils.isEmpty(gifPath)) return
        context?.let {
            ShareHelper
                .getBuilder()
                .from(it)
                .setFileType("image/gif")
                .to(12)
                .addImageUri(FileUtils.getUriForFile(it, File(gifPath)))
                .launch(256)
        }
    }

    private fun shareGif(platform: SharePlatform) {
        // This guard matches shareSystem, and only the target passed to to() differs, taken from
        // the platform's code.
        if (FileUtils.isEmpty(gifPath)) return
        context?.let {
            ShareHelper
                .getBuilder()
                .from(it)
                .setFileType("image/gif")
                .to(platform.platformCode())
                .addImageUri(FileUtils.getUriForFile(it, File(gifPath)))
                .launch(256)
        }
    }
}
