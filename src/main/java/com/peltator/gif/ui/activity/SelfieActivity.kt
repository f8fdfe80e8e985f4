/*
 * Shows a photo, taken with the camera or picked from the album, in selfie_view; SelfieModel cuts
 * it into background and foreground layers, and a chosen sticker's two .pag files are downloaded
 * into the cache and set as layers around it. Holding SelfieButton records: selfie_view captures
 * frames while a posted runnable counts FRAME_PERIOD ticks, up to MAX_RECORD_FRAMES. After a
 * recording the captured bitmapSparseArray plays back and can be saved through the presenter as a
 * GIF or as frames; mHasRecord gates both saves. onDestroy disposes the cut-out, cancels downloads
 * and clears the view.
 */
package com.peltator.gif.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.common.component.base.BaseActivity
import com.common.component.umeng.UmengEvent
import com.common.component.utils.AntiShake
import com.common.component.utils.ProgressDialogUtil
import com.common.component.utils.ToastUtils
import com.luck.picture.lib.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.peltator.gif.R
import com.peltator.gif.bean.SelfieStickerBean
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.mvp.contract.SelfieContract
import com.peltator.gif.mvp.model.SelfieModel
import com.peltator.gif.ui.adapter.SelfieStickerAdapter
import com.peltator.gif.ui.dialog.SelfieGuideMaskDialog
import com.peltator.gif.widget.SelfieButton
import com.peltator.gif.widget.SelfieEmojiView
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_selfie.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.File
import java.util.ArrayList

/**
 * Selfie emoji: a photo (camera or album) and its cut-out, between the background and foreground layers of
 * an emoji sticker; hold the shoot button to record it, then save it as a GIF or as frames.
 */
class SelfieActivity : BaseActivity(), SelfieContract.View, View.OnClickListener {

    companion object {
        /**
         * Request code onActivityResult checks, together with RESULT_OK.
         */
        private const val REQUEST_PHOTO = 909

        /** the longest recording, in frames of SelfieEmojiView.FRAME_PERIOD */
        private const val MAX_RECORD_FRAMES = 30

        /**
         * Starts this screen from any context.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, SelfieActivity::class.java))
        }
    }

    /**
     * Built on first use by SelfieActivityMPresenterClosure2; that first use is attachView in
     * initView.
     */
    private val mPresenter by lazy(SelfieActivityMPresenterClosure2)

    private val mStickerAdapter = SelfieStickerAdapter()
    /**
     * Main-thread scope; with SupervisorJob one failed download doesn't cancel the others. It is
     * cancelled in onDestroy.
     */
    private val mScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val mModel = SelfieModel()
    /**
     * Kept so that a new photo disposes the cut-out still pending for the old one.
     */
    private var mCutOutDisposable: Disposable? = null
    /**
     * mRecordFrames counts ticks of the current recording; mHasRecord is true only after a
     * recording that captured at least one frame.
     */
    private var mRecordFrames = 0
    private var mHasRecord = false

    override fun layoutId(): Int = R.layout.activity_selfie

    override fun initView() {
        mPresenter.attachView(this)
        rv_sticker.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_sticker.adapter = mStickerAdapter
        // the first item takes the sticker off
        mStickerAdapter.setList(arrayListOf(SelfieStickerBean("", 0, getString(R.string.str_selfie_none), "", "", "")))
        showRecordViews(false)
        SelfieGuideMaskDialog.show(supportFragmentManager)
    }

    override fun initData() {
        // The fetched stickers are appended after the placeholder in onGetSelfieStickerSuccess.
        mPresenter.getSelfieSticker()
    }

    override fun initListener() {
        iv_selfie_back.setOnClickListener(this)
        tv_selfie_photo.setOnClickListener(this)
        tv_selfie_remove_bg.setOnClickListener(this)
        tv_selfie_retake.setOnClickListener(this)
        tv_selfie_save_gif.setOnClickListener(this)
        tv_selfie_save_frame.setOnClickListener(this)
        mStickerAdapter.setOnItemClickListener { _, _, position ->
            val bean = mStickerAdapter.selectItem(position) ?: return@setOnItemClickListener
            if (position == 0) {
                selfie_view.clearBgLayer()
                selfie_view.clearFrontLayer()
            } else {
                UmengEvent.onEvent("selfie_sticker_click", bean.title)
                applySticker(bean)
            }
        }
        // Pressing the button starts a recording and releasing it ends one.
        selfie_btn.setOnRecordListener(object : SelfieButton.OnRecordListener {
            override fun onRecordStart() {
                startRecord()
            }

            override fun onRecordEnd() {
                stopRecord()
            }
        })
    }

    override fun onClick(v: View) {
        if (AntiShake.check(v.id)) return
        when (v.id) {
            R.id.iv_selfie_back -> finish()
            R.id.tv_selfie_photo -> takePhoto()
            R.id.tv_selfie_remove_bg -> selfie_view.toggleRemoveBg()
            // Drops the captured frames and shows the shooting views again.
            R.id.tv_selfie_retake -> {
                selfie_view.clear()
                showRecordViews(false)
            }
            // Both saves do nothing until a recording has frames.
            R.id.tv_selfie_save_gif -> if (mHasRecord) {
                mPresenter.saveAsGif(selfie_view.bitmapSparseArray, SelfieEmojiView.FRAME_PERIOD)
            }
            R.id.tv_selfie_save_frame -> if (mHasRecord) {
                mPresenter.saveFrame(selfie_view.bitmapSparseArray)
            }
        }
    }

    /** the photo: the album's camera or a picture of the album */
    private fun takePhoto() {
        // One picture at a time, the camera allowed and GIFs excluded; camera shots go into the
        // image cache directory.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .theme(R.style.picture_default_style)
            .maxSelectNum(1)
            .minSelectNum(1)
            .imageSpanCount(4)
            .selectionMode(PictureConfig.SINGLE)
            .isCamera(true)
            .isGif(false)
            .imageEngine(GlideEngine(160, 160))
            .setOutputCameraPath(GifConstants.DIR_IMAGE_CACHE)
            .forResult(REQUEST_PHOTO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PHOTO || resultCode != Activity.RESULT_OK) return
        val media = PictureSelector.obtainMultipleResult(data)?.firstOrNull() ?: return
        // realPath is preferred, with path as the fallback.
        val path = if (media.realPath.isNullOrEmpty()) media.path else media.realPath
        if (!path.isNullOrEmpty()) setPhoto(File(path))
    }

    /** the photo on the original layer, then its cut-out: background and face layers */
    fun setPhoto(photo: File) {
        // Bounds decode, then the sample doubles while both halves stay at least 720. E.g.
        // 4000x3000 gives 2 (2000x1500), then 4 (1000x750), then stops at 500, so the photo is
        // decoded at 1000x750.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(photo.absolutePath, options)
        var sample = 1
        while (options.outWidth / (sample * 2) >= 720 && options.outHeight / (sample * 2) >= 720) sample *= 2
        val bitmap = BitmapFactory.decodeFile(photo.absolutePath, BitmapFactory.Options().apply { inSampleSize = sample })
        if (bitmap == null) {
            ToastUtils.showShort(this, R.string.str_selfie_photo_fail)
            return
        }
        // Clears the last recording and face layer before the new original is shown.
        selfie_view.clear()
        selfie_view.clearFaceLayer()
        selfie_view.showOriginalLayer()
        selfie_view.setOriginalLayer(bitmap)
        showRecordViews(false)
        showLoading(getString(R.string.str_selfie_cutting))
        // Only the newest photo's cut-out is waited on. The callback shows both layers, or a toast
        // if either is null.
        mCutOutDisposable?.dispose()
        mCutOutDisposable = mModel.cutOut(photo) { background, foreground ->
            dismissLoading()
            if (background != null && foreground != null) {
                selfie_view.setSegmentResult(background, foreground)
            } else {
                ToastUtils.showShort(this, R.string.str_selfie_cut_fail)
            }
        }
    }

    /** the sticker's background and foreground animations, downloaded once into the selfie cache */
    private fun applySticker(bean: SelfieStickerBean) {
        // One cache folder per sticker id, so files already downloaded are reused.
        val dir = File(cacheDir, "selfie_pag${File.separator}${bean._id}")
        if (!dir.exists()) dir.mkdirs()
        val backgroundPagFile = File(dir, "background.pag")
        val foregroundPagFile = File(dir, "foreground.pag")
        // Old layers are cleared at once; each new layer appears when its file is ready.
        selfie_view.clearBgLayer()
        selfie_view.clearFrontLayer()
        loadPag(bean.background_pag_url, backgroundPagFile, SelfieActivityInitRvStickerClosure2x1x1x2(this, backgroundPagFile))
        loadPag(bean.foreground_pag_url, foregroundPagFile, SelfieActivityInitRvStickerClosure2x1x1x1(this, foregroundPagFile))
    }

    private fun loadPag(url: String, file: File, onReady: () -> Unit) {
        // An empty url loads nothing for that layer.
        if (url.isEmpty()) return
        // A cached, non-empty file is used at once on the calling thread, with no download.
        if (file.exists() && file.length() > 0) {
            onReady()
            return
        }
        // Downloads on the IO dispatcher through SelfieActivityDownloadPagFileClosure with the
        // url, file and callback.
        mScope.launch(Dispatchers.IO, block = SelfieActivityDownloadPagFileClosure(url, this, file, onReady))
    }

    private fun startRecord() {
        // Stops playback of any earlier capture and clears it, resets the counters and progress,
        // then starts capturing.
        selfie_view.stopPlayCacheViewShot()
        selfie_view.clearCacheViewShot()
        mRecordFrames = 0
        mHasRecord = false
        selfie_view.setProgress(0.0)
        selfie_view.startCacheViewShot()
        // Each FRAME_PERIOD tick adds one to the count and sets the progress as a percent, e.g. 15
        // of 30 gives 50. At 30 it asks the button to stop; otherwise it posts itself again.
        selfie_view.postDelayed(object : Runnable {
            override fun run() {
                // If the button was released early, the chain ends without posting again.
                if (!selfie_btn.isRecording) return
                mRecordFrames++
                selfie_view.setProgress(mRecordFrames * 100.0 / MAX_RECORD_FRAMES)
                if (mRecordFrames >= MAX_RECORD_FRAMES) {
                    selfie_btn.stopRecord()
                } else {
                    selfie_view.postDelayed(this, SelfieEmojiView.FRAME_PERIOD.toLong())
                }
            }
        }, SelfieEmojiView.FRAME_PERIOD.toLong())
    }

    private fun stopRecord() {
        selfie_view.stopCacheViewShot()
        // A recording counts only if capture produced frames; then it plays back and the result
        // views show. With no frames the shooting views stay.
        mHasRecord = selfie_view.bitmapSparseArray.size() > 0
        if (mHasRecord) {
            selfie_view.startPlayCacheViewShot()
            showRecordViews(true)
        }
    }

    /** after a recording: retake and the two saves; before: the stickers and the shoot button */
    private fun showRecordViews(recorded: Boolean) {
        // Result row and shooting row are shown one at a time; going back to shooting also resets
        // the progress.
        ll_selfie_result.visibility = if (recorded) View.VISIBLE else View.GONE
        ll_selfie_shoot.visibility = if (recorded) View.GONE else View.VISIBLE
        if (!recorded) selfie_view.setProgress(0.0)
    }

    override fun onGetSelfieStickerSuccess(stickerList: List<SelfieStickerBean>) {
        // Appends, so the placeholder stays at position 0.
        mStickerAdapter.addData(stickerList)
    }

    override fun onSaveProgress(progress: Int) {
        // Each progress update shows the loading message again with the new value.
        showLoading(getString(R.string.str_selfie_saving, progress))
    }

    override fun onSaveFrameResult(frameList: ArrayList<String>) {
        ToastUtils.showShort(this, getString(R.string.str_selfie_frames_saved, frameList.size))
    }

    /**
     * The loading shown by onSaveProgress is dismissed here, before the result toast.
     */
    override fun onSaveGifResult(path: String?, success: Boolean) {
        dismissLoading()
        ToastUtils.showShort(this, if (success) R.string.str_selfie_gif_saved else R.string.str_selfie_gif_fail)
    }

    override fun showLoading(message: String) {
        ProgressDialogUtil.showProgress(this, message, false)
    }

    override fun dismissLoading() {
        ProgressDialogUtil.dismiss()
    }

    override fun getCurActivity(): Activity = this

    override fun onDestroy() {
        super.onDestroy()
        // Stops the cut-out and downloads before the view's layers and file cache are cleared,
        // then detaches the presenter.
        mCutOutDisposable?.dispose()
        mScope.cancel()
        selfie_view.clear()
        selfie_view.clearFileCache()
        mPresenter.detachView()
    }
}
