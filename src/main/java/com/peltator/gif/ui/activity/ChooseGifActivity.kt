/*
 * Shows a four-column grid of GIFs and hands the one the user taps to the operation chosen by the
 * screen that opened it. initView attaches the presenter and asks it for local GIFs;
 * onGetDataFormLocal fills the first section and then always calls loadGifPicturesFromAlbum, which
 * appends a second section from the media loader. Tapping a GIF decodes it and starts frame
 * extraction, which reports back through onExtractFrameProgress, onExtractFrameSuccess or
 * onExtractFrameFailure. On success, operation picks where the frames go: the preview, compress or
 * zoom screen, or a CutDialog whose result returns through onCutBitmap and goes to the presenter's
 * makeGif.
 */
package com.peltator.gif.ui.activity

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.common.component.base.BaseActivity
import com.common.component.umeng.UmengEvent
import com.common.component.utils.FileUtils
import com.common.component.utils.ProgressDialogUtil
import com.common.component.utils.ToastUtils
import com.common.component.utils.UiUtils
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMediaFolder
import com.luck.picture.lib.listener.OnQueryDataResultListener
import com.luck.picture.lib.model.LocalMediaLoader
import com.peltator.gif.R
import com.peltator.gif.bean.CanvasType
import com.peltator.gif.bean.CutParams
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.bean.GifItem
import com.peltator.gif.ext.decodeGif
import com.peltator.gif.interfaces.CutBitmapListener
import com.peltator.gif.mvp.contract.MyGifContract
import com.peltator.gif.mvp.presenter.ChooseGifPresenter
import com.peltator.gif.pofile.MyGifAdapter
import com.peltator.gif.ui.dialog.CutDialog
import java.io.File
import kotlin.math.ceil
import kotlin.math.max
import pl.droidsonroids.gif.GifDrawable

/**
 * 选择gif图片
 */
class ChooseGifActivity : BaseActivity(), MyGifContract.View, CutBitmapListener, View.OnClickListener {

    /**
     * Holds the GIF decoded from the last tapped item; releaseGif recycles it in onDestroy.
     */
    private var gifDrawable: GifDrawable? = null
    /**
     * Set in decodeGif before extraction starts, so the Compress branch can pass the source file
     * on.
     */
    private lateinit var gifPath: String
    /**
     * Holds the first frame's duration in milliseconds; onCutBitmap uses it as the period without
     * the getSpeed floor.
     */
    var gifSpeed = 0

    private lateinit var mAdapter: MyGifAdapter

    private val mPresenter: ChooseGifPresenter by lazy {
        ChooseGifPresenter()
    }

    /**
     * Holds a GifOperate ordinal; if there are no extras, or the key is missing so getInt returns
     * 0, this stays Cut.
     */
    private var operation = GifOperate.Cut.ordinal

    /**
     * Keeps the original-ratio canvas size that was last passed to CutDialog.
     */
    private var mOriginCanvasSize: Pair<Int, Int>? = null
    /**
     * Frame paths from the last extraction; decodeGif clears it, onExtractFrameSuccess replaces
     * it, and onCutBitmap reads it.
     */
    var imgList: ArrayList<String> = arrayListOf()

    companion object {
        private const val OperationTag = "OperationTag"

        // Extras key under which a launching screen puts a GifOperate ordinal.
        val operationTag: String
            get() = OperationTag
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_my_gif_back).setOnClickListener(this)
    }

    override fun initData() {
        intent.extras?.let {
            operation = it.getInt(OperationTag)
        }
    }

    /**
     * Ordinals travel as plain ints (Cut 0, Compress 1, Edit 2, Zoom 3), so reordering these
     * entries changes what existing launch extras mean.
     */
    enum class GifOperate {
        Cut, Compress, Edit, Zoom
    }

    override fun initView() {
        mPresenter.attachView(this)

        mAdapter = MyGifAdapter(arrayListOf())

        // The column count 4 must match the span lookup and the spacing decoration below.
        findViewById<RecyclerView>(R.id.rv_my_gif).layoutManager = GridLayoutManager(this@ChooseGifActivity, 4)

        // Section headers (view type 0) take the whole row
        mAdapter.setGridSpanSizeLookup(object : GridSpanSizeLookup {

            // Rows built with view type 0 are section headers and span all four columns; GIF rows
            // (type 1) take one cell each.
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int) =
                if (viewType == 0) 4 else 1
        })

        findViewById<RecyclerView>(R.id.rv_my_gif).addItemDecoration(
            GridSpacingItemDecoration(
                4,
                UiUtils.dp2px(this@ChooseGifActivity, 2), false
            )
        )

        findViewById<RecyclerView>(R.id.rv_my_gif).adapter = mAdapter

        // Headers are built with isGif false, so tapping them does nothing.
        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mAdapter.getItem(position)

            if (item.isGif == true) {
                item.gifPath?.let {
                    decodeGif(it)
                }
            }
        }

        // Returns true for every GIF row, even when no dialog opens; the delete prompt appears
        // only for a non-empty path that is not a content URI.
        mAdapter.setOnItemLongClickListener { _, _, position ->
            val item = mAdapter.getItem(position)
            var ret = false
            if (item.isGif == true) {
                ret = true
                item.gifPath?.let {
                    it.takeIf { path -> path.isNotEmpty() && !FileUtils.isContentUriPath(path) }?.let { path ->
                        showAlert(path, position)
                    }
                }
            }
            ret
        }

        // The reply arrives in onGetDataFormLocal, which goes on to load the album section.
        mPresenter.getDataFormLocal()
    }

    /**
     * Deletes the file at path and removes the row at the position captured on long-press; the row
     * stays if the file is missing or deletion fails.
     */
    private fun showAlert(path: String, position: Int) {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.dialog_title))
            .setMessage(getString(R.string.dialog_del_msg))
            .setCancelable(false)
            .setPositiveButton(
                getString(R.string.dialog_btn_ok)
            ) { dialog, _ ->
                dialog.dismiss()
                dialog.dismiss()
                val delFile = File(path)
                if (delFile.exists() && delFile.delete()) {
                    mAdapter.remove(position)
                }
            }
            .setNegativeButton(getString(R.string.dialog_btn_cancel)) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    private fun loadGifPicturesFromAlbum() {
        // the served loader takes a config (GIFs only) and a listener object; its first folder holds every GIF
        LocalMediaLoader(this, PictureSelectionConfig().apply { chooseMode = PictureMimeType.ofImage(); isGif = true; queryMimeTypeHashSet = hashSetOf(PictureMimeType.ofGIF()) }).loadAllMedia(object : OnQueryDataResultListener<LocalMediaFolder>() { override fun onComplete(folders: MutableList<LocalMediaFolder>) {
            // Logs how many folders the loader returned.
            Log.e("----", "---- ${folders.size}")

            val temp: ArrayList<GifItem> = arrayListOf()

            folders.take(1).forEach { folder ->
                folder.data.forEach { localMedia ->
                    val path = localMedia.path
                    temp.add(GifItem(true, path, itemType = 1))
                }
            }

            // The album header goes in only when GIFs were found; the empty view is shown only if
            // the local section also left the adapter empty.
            if (temp.isNotEmpty()) {
                temp.add(0, GifItem(false, null, getString(R.string.text_gif_of_album), 0))
                mAdapter.addData(temp)
            } else {
                if (mAdapter.data.isEmpty()) {
                    onEmptyView()
                }
            }
        } })
    }


    /**
     * The gifSpeed parameter shadows the field, so the branches below use the value reported by
     * the extraction. With an empty frame list, the method only dismisses the loading dialog.
     */
    override fun onExtractFrameSuccess(gifFrameList: ArrayList<String>, gifSpeed: Int) {
        dismissLoading()
        imgList = gifFrameList
        if (gifFrameList.isNotEmpty()) {
            when (operation) {
                GifOperate.Edit.ordinal -> {
                    val intent = Intent(this, GifPreviewActivity::class.java)
                    intent.putStringArrayListExtra("extra_imgs_path", imgList)
                    intent.putExtra(
                        "extra_gif_speed",
                        getSpeed(gifSpeed)
                    )
                    intent.putExtra("extra_gif_reedit", true)
                    startActivity(intent)
                }
                GifOperate.Compress.ordinal -> {
                    val intent = Intent(this, GifCompressActivity::class.java)
                    intent.putStringArrayListExtra("extra_imgs_path", imgList)
                    intent.putExtra("extra_gif_path", gifPath)
                    intent.putExtra(
                        "extra_gif_speed",
                        getSpeed(gifSpeed)
                    )
                    startActivity(intent)
                }
                GifOperate.Cut.ordinal -> {
                    // Computes the canvas from the extracted frames at their original ratio for
                    // the crop dialog.
                    val (width, height) = mPresenter.getCanvasSize(imgList, CanvasType.RATIO_ORIGINAL)
                    mOriginCanvasSize = Pair(width, height)
                    CutDialog.newInstance(
                        mOriginCanvasSize,
                        getSpeed(gifSpeed).toLong(), null, imgList
                    )
                        .setCutBitmapListener(this)
                        .setShowBottom(true)
                        .setOutCancel(false)
                        .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        .show(supportFragmentManager)
                }
                GifOperate.Zoom.ordinal -> {
                    val intent = Intent(this, GifZoomActivity::class.java)
                    intent.putStringArrayListExtra("extra_imgs_path", imgList)
                    intent.putExtra(
                        "extra_gif_speed",
                        getSpeed(gifSpeed)
                    )
                    intent.putExtra("extra_gif_reedit", true)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Reuses the loading dialog, with the percentage as its text, for example "45%".
     */
    override fun onExtractFrameProgress(progress: Int) {
        showLoading("$progress%")
    }

    override fun onExtractFrameFailure(msg: String) {
        dismissLoading()
        ToastUtils.showShort(
            this,
            getString(R.string.toast_extract_gif_fail)
        )
    }

    /**
     * setList replaces any existing rows, but an empty result leaves the adapter unchanged; the
     * album load runs in both cases, so its section always follows the local one.
     */
    override fun onGetDataFormLocal(listPath: ArrayList<String>) {
        if (listPath.isNotEmpty()) {
            val temp: ArrayList<GifItem> = arrayListOf()
            temp.add(0, GifItem(false, null, getString(R.string.text_gif_i_make), 0))
            listPath.forEach {
                temp.add(GifItem(true, it, itemType = 1))
            }
            mAdapter.setList(temp)
        }
        loadGifPicturesFromAlbum()
    }

    /**
     * Clears the rows before showing the empty-state text so the two are not visible together.
     */
    override fun onEmptyView() {
        mAdapter.clear()

        findViewById<TextView>(R.id.emptyView).visibility = View.VISIBLE
    }

    override fun showLoading(message: String) {
        ProgressDialogUtil.showProgress(this, message, false)
    }

    override fun dismissLoading() {
        ProgressDialogUtil.dismiss()
    }

    override fun getCurActivity(): Activity = this

    override fun layoutId() = R.layout.activity_choose_gif

    override fun onDestroy() {
        super.onDestroy()
        // Detaching first keeps later presenter callbacks from reaching the destroyed view.
        mPresenter.detachView()

        releaseGif()
    }

    private fun releaseGif() {
        gifDrawable?.run {
            if (!this.isRecycled) this.recycle()
        }
    }

    /**
     * If the decode returns null or a recycled drawable, nothing else happens and no loading
     * dialog is shown.
     */
    private fun decodeGif(path: String) {
        imgList.clear()
        gifPath = path
        gifDrawable = path.decodeGif()
        if (gifDrawable != null && !gifDrawable!!.isRecycled) {
            gifSpeed = gifDrawable!!.getFrameDuration(0)

            showLoading(getString(R.string.text_gif_converting))
            mPresenter.extractGif(gifPath, gifDrawable!!)
        }
    }

    /**
     * Sets a floor of 20 ms per frame: a reported 0 or 10 becomes 20, while 100 stays 100.
     */
    private fun getSpeed(gifSpeed: Int): Int {
        return max(gifSpeed, 20)
    }

    /**
     * Stores the params on GifConfig's companion, then builds the GIF only when cutSize is set.
     * The canvas comes from the crop rect rounded up, for example 100.2 × 50.0 gives 101 × 50;
     * without a crop rect, cutSize is used.
     */
    override fun onCutBitmap(cutParams: CutParams) {
        UmengEvent.onEvent("gif_cut_save")

        GifConfig.cutParams = cutParams
        cutParams.cutSize?.let {
            val config = GifConfig(
                listPath = imgList,
                period = gifSpeed, canvasSize = cutParams.cropRectF?.let { r -> Pair(ceil(r.width()).toInt(), ceil(r.height()).toInt()) } ?: it
            )

            mPresenter.makeGif(this, config)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The isFinishing check keeps repeated taps from calling finish twice.
            R.id.tv_my_gif_back -> if (!isFinishing) finish()
        }
    }

}
