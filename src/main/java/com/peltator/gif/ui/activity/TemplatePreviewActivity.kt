/*
 * Shows a template preview screen. A caller starts it through launch, which packs a title,
 * description, base info and sticker list into the intent, and initView unpacks them into the
 * views and into fields. The cover view's entry transition stays postponed until the cover has
 * loaded, or starts at once when there is no cover. Tapping make hands the stored GIF list,
 * sticker list, base info and the launch flag to the presenter's downloadTemplateResource. The
 * presenter is attached in initView and detached in onDestroy, and it drives the loading dialog
 * through showLoading and dismissLoading.
 */
package com.peltator.gif.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.common.component.base.BaseActivity
import com.common.component.utils.GlideUtils
import com.common.component.utils.ProgressDialogUtil
import com.peltator.gif.R
import com.peltator.gif.bean.BaseInfoBean
import com.peltator.gif.bean.StickerInfoBean
import com.peltator.gif.bean.TemplateBean
import com.peltator.gif.ext.setCoverTransitionName
import com.peltator.gif.mvp.contract.TemplateContract
import com.peltator.gif.mvp.presenter.TemplatePresenter

/**
 * 模板预览
 */
class TemplatePreviewActivity : BaseActivity(), TemplateContract.View {

    private val mPresenter by lazy { TemplatePresenter() }
    private var baseInfo: BaseInfoBean? = null
    /**
     * Filled from the base info's baseOrigionGifUrl in initView; stays null when no base info was
     * passed, and is sent as it is to the presenter.
     */
    private var gifZipList: ArrayList<String>? = null
    private var stickerInfoList: ArrayList<StickerInfoBean>? = null

    companion object {

        private const val KEY_TITLE = "title"
        private const val KEY_DESC = "desc"
        private const val KEY_BASE_INFO = "base_info"
        private const val KEY_STICKER_INFO = "sticker_info"

        /**
         * 启动 TemplatePreviewActivity
         */
        fun launch(
            context: Context,
            title: String,
            desc: String,
            baseInfoBean: BaseInfoBean?,
            stickerInfoList: ArrayList<StickerInfoBean>?,
            fromChildrenActivity: Boolean,
            bundle: Bundle?
        ) {
            context.startActivity(Intent(context, TemplatePreviewActivity::class.java).apply {
                putExtra(KEY_TITLE, title)
                putExtra(KEY_DESC, desc)
                putExtra(KEY_BASE_INFO, baseInfoBean)
                // This key is a literal rather than a constant, so initListener must read back
                // exactly the same string or it gets the false default.
                putExtra("fromChildrenActivity", fromChildrenActivity)
                putParcelableArrayListExtra(KEY_STICKER_INFO, stickerInfoList)
            }, bundle)
        }
    }

    override fun initView() {
        mPresenter.attachView(this)
        val ivGif = findViewById<ImageView>(R.id.iv_gif)!!
        ivGif.setCoverTransitionName()
        // Every path below must reach startPostponedEnterTransition, or the entry animation never
        // runs.
        postponeEnterTransition()

        intent.getStringExtra(KEY_TITLE)?.let {
            findViewById<TextView>(R.id.tv_title)!!.text = it
        }
        intent.getStringExtra(KEY_DESC)?.let {
            findViewById<TextView>(R.id.tv_desc)!!.text = it
        }
        val baseInfo = intent.getParcelableExtra<BaseInfoBean>(KEY_BASE_INFO)
        // Covers both a missing base info and one without a cover: neither case loads a cover, so
        // the transition is released here.
        if (baseInfo?.coverImage == null) {
            startPostponedEnterTransition()
        }
        if (baseInfo != null) {
            gifZipList = baseInfo.baseOrigionGifUrl
            baseInfo.coverImage?.let {
                // The transition is released from the cover load's callback; the animated GIF then
                // loads separately into the same view.
                GlideUtils.loadImage(this, it, findViewById(R.id.iv_gif)) {
                    startPostponedEnterTransition()
                }
            }
            baseInfo.origionGifUrl?.let {
                GlideUtils.loadGifAsync(this, it, findViewById(R.id.iv_gif), 500)
            }
        }
        this.baseInfo = baseInfo
        this.stickerInfoList = intent.getParcelableArrayListExtra(KEY_STICKER_INFO)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_back)!!.setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tv_make)!!.setOnClickListener {
            var fromChildrenActivity =
                intent.getBooleanExtra("fromChildrenActivity", false)

            // Passes the fields stored by initView; any of them can be null when the intent lacked
            // them.
            mPresenter.downloadTemplateResource(
                gifZipList,
                stickerInfoList,
                baseInfo,
                fromChildrenActivity
            )
        }
    }

    override fun initData() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_template_preview
    }

    override fun showLoading(message: String) {
        ProgressDialogUtil.showProgress(this, message)
    }

    override fun dismissLoading() {
        ProgressDialogUtil.dismiss()
    }

    override fun onGetTemplateList(templateList: List<TemplateBean>?) {

    }

    override fun getCurActivity(): Activity {
        return this
    }
}
