/*
 * Lets the user pick 2 to 9 album pictures (GIFs allowed), lays them out as cells in one of three
 * modes with a coloured border, plays a live preview and saves the whole as one GIF. Data moves in
 * one direction: onActivityResult fills mPictureList, loadPictures asks the presenter for GIF
 * frames, and onExtractFrameSuccess builds mCells, mPeriod and mFrameCount. Then layoutCells fills
 * mCellRects and the puzzle size, and startPreview or save compose frames from copies of that
 * state. Any change of pictures, mode or colour restarts the preview, so only one preview stream
 * runs at a time.
 */
package com.peltator.gif.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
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
import com.peltator.gif.bean.TransferModelBean
import com.peltator.gif.mvp.contract.PuzzleContract
import com.peltator.gif.mvp.presenter.PuzzlePresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_gif_select.*
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * GIF puzzle: the chosen pictures and GIFs are laid side by side, one above the other or in a grid, with a
 * coloured border; every GIF plays in its own cell (the still pictures stay), and the whole is made into one
 * GIF (PuzzlePresenter → GifResultActivity).
 */
class GifSelectActivity : BaseActivity(), PuzzleContract.View, View.OnClickListener {

    companion object {
        /**
         * Request code that onActivityResult matches to pick out the album's answer.
         */
        private const val REQUEST_CHOOSE_PICTURE = 188
        /**
         * MAX_PICTURE caps the total over repeated album visits; MIN_PICTURE is the least for the
         * first pick and for saving.
         */
        private const val MAX_PICTURE = 9
        private const val MIN_PICTURE = 2

        // the output: the long side of the puzzle, the shortest frame delay and the longest loop
        private const val MAX_PUZZLE_SIZE = 540
        /**
         * Times are in milliseconds. MIN_PERIOD floors the shared frame delay, and MAX_DURATION
         * caps one loop, so a loop has at most 6000 / 60 = 100 frames.
         */
        private const val MIN_PERIOD = 60
        private const val DEFAULT_PERIOD = 100
        private const val MAX_DURATION = 6000

        /**
         * Border swatches; the clicked index is sent with the colour event.
         */
        private val BORDER_COLORS = intArrayOf(
            Color.WHITE, Color.BLACK, Color.parseColor("#FF9B00"),
            Color.parseColor("#FF6A8D"), Color.parseColor("#4A90E2")
        )
    }

    enum class PuzzleMode {
        HORIZONTAL, VERTICAL, GRID
    }

    /** one cell: a still picture (one frame) or the frames of a GIF */
    private class Cell(val path: String, val frames: List<String>, val period: Int, val duration: Int) {
        /**
         * Pixel size of the cell's first frame, read by a bounds-only decode and held at least 1
         * so the aspect ratios in layoutCells never divide by zero.
         */
        var width = 0
        var height = 0
    }

    /**
     * Created on first use; attached in initView, and detached and told to clear its puzzle files
     * in onDestroy.
     */
    private val mPresenter by lazy { PuzzlePresenter() }

    /**
     * Chosen paths in pick order, the source for both the adapter (given a copy) and the cells.
     */
    private val mPictureList = ArrayList<String>()
    /**
     * Handed to the presenter on each extraction and replaced by the list it returns.
     */
    private var mTransferModelList = ArrayList<TransferModelBean>()
    /**
     * Only the paths that yielded frames, in pick order; a GIF with no extracted frames is left
     * out, so this can be shorter than mPictureList.
     */
    private val mCells = ArrayList<Cell>()

    private var mMode = PuzzleMode.HORIZONTAL
    private var mBorderColor = BORDER_COLORS[0]
    /**
     * mPeriod is the delay shared by every output frame; mFrameCount is how many frames one loop
     * of the puzzle holds.
     */
    private var mPeriod = DEFAULT_PERIOD
    private var mFrameCount = 1

    /**
     * The preview stream is stopped and restarted often; the compose stream is disposed only in
     * onDestroy.
     */
    private var mPreviewDisposable: Disposable? = null
    private var mComposeDisposable: Disposable? = null

    private val mPictureAdapter = object :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_puzzle_picture, ArrayList()) {
        override fun convert(holder: BaseViewHolder, item: String) {
            // Thumbnails are centre-cropped into the strip's image view.
            Glide.with(this@GifSelectActivity).asBitmap().load(item).centerCrop()
                .into(holder.getView<ImageView>(R.id.iv_puzzle_picture))
        }
    }

    override fun layoutId(): Int = R.layout.activity_gif_select

    override fun initView() {
        mPresenter.attachView(this)
        rv_puzzle_pictures.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_puzzle_pictures.adapter = mPictureAdapter
        // Only the delete icon reports child clicks; the listener is set in initListener.
        mPictureAdapter.addChildClickViewIds(R.id.iv_puzzle_picture_delete)
        BORDER_COLORS.forEachIndexed { index, color ->
            val colorView = View(this)
            colorView.setBackgroundColor(color)
            // 32 dp squares; at density 3 that is 96 px with a 32 px end margin.
            val size = (32 * resources.displayMetrics.density).toInt()
            val lp = android.widget.LinearLayout.LayoutParams(size, size)
            lp.marginEnd = size / 3
            colorView.layoutParams = lp
            // A colour only changes how frames are drawn, so the layout is kept and just the
            // preview restarts.
            colorView.setOnClickListener {
                UmengEvent.onEvent(UmengEvent.GIF_PUZZLE_FRAME_COLOR, index.toString())
                mBorderColor = color
                startPreview()
            }
            ll_puzzle_colors.addView(colorView)
        }
        // Marks the starting mode, HORIZONTAL, as selected.
        updateModeViews()
    }

    override fun initData() {
        // The album opens at once; leaving it with nothing picked finishes the screen.
        openAlbum()
    }

    override fun initListener() {
        iv_puzzle_back.setOnClickListener(this)
        tv_puzzle_save.setOnClickListener(this)
        tv_puzzle_add.setOnClickListener(this)
        tv_mode_horizontal.setOnClickListener(this)
        tv_mode_vertical.setOnClickListener(this)
        tv_mode_grid.setOnClickListener(this)
        mPictureAdapter.setOnItemChildClickListener { _, _, position ->
            if (position in mPictureList.indices) {
                mPictureList.removeAt(position)
                mPictureAdapter.setList(ArrayList(mPictureList))
                loadPictures()
            }
        }
    }

    override fun onClick(v: View) {
        // AntiShake drops a repeated tap on the same view id.
        if (AntiShake.check(v.id)) return
        when (v.id) {
            R.id.iv_puzzle_back -> finish()
            R.id.tv_puzzle_add -> openAlbum()
            R.id.tv_puzzle_save -> save()
            R.id.tv_mode_horizontal -> changeMode(PuzzleMode.HORIZONTAL)
            R.id.tv_mode_vertical -> changeMode(PuzzleMode.VERTICAL)
            R.id.tv_mode_grid -> changeMode(PuzzleMode.GRID)
        }
    }

    /**
     * layoutCells has to run before startPreview, which copies mCellRects and the puzzle size when
     * it starts.
     */
    private fun changeMode(mode: PuzzleMode) {
        UmengEvent.onEvent(UmengEvent.GIF_PUZZLE_MODE, mode.name.toLowerCase())
        mMode = mode
        updateModeViews()
        layoutCells()
        startPreview()
    }

    private fun updateModeViews() {
        tv_mode_horizontal.isSelected = mMode == PuzzleMode.HORIZONTAL
        tv_mode_vertical.isSelected = mMode == PuzzleMode.VERTICAL
        tv_mode_grid.isSelected = mMode == PuzzleMode.GRID
    }

    private fun openAlbum() {
        // Free slots, e.g. 7 pictures chosen leaves room for 2 more; none left shows a toast
        // instead of the album.
        val left = MAX_PICTURE - mPictureList.size
        if (left <= 0) {
            ToastUtils.showShort(this, getString(R.string.toast_puzzle_max, MAX_PICTURE))
            return
        }
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .theme(R.style.picture_default_style)
            .maxSelectNum(left)
            .minSelectNum(if (mPictureList.isEmpty()) MIN_PICTURE else 1)
            .imageSpanCount(4)
            .selectionMode(PictureConfig.MULTIPLE)
            .previewImage(true)
            .isCamera(false)
            .isZoomAnim(true)
            .isOpenStyleCheckNumMode(true)
            .imageEngine(GlideEngine(160, 160))
            .isGif(true)
            .openClickSound(false)
            .forResult(REQUEST_CHOOSE_PICTURE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CHOOSE_PICTURE) return
        if (resultCode == Activity.RESULT_OK) {
            // Picks are appended to those already chosen; realPath is preferred over path, and
            // empty paths are skipped.
            PictureSelector.obtainMultipleResult(data)?.forEach { media ->
                val path = if (media.realPath.isNullOrEmpty()) media.path else media.realPath
                if (!path.isNullOrEmpty()) mPictureList.add(path)
            }
            mPictureAdapter.setList(ArrayList(mPictureList))
            loadPictures()
        } else if (mPictureList.isEmpty()) {
            // left the album without a picture: nothing to put together
            finish()
        }
    }

    /** the GIFs' frames come from the presenter; the still pictures are one frame each */
    private fun loadPictures() {
        // No pictures: the cells, preview and image are cleared and the presenter is not called.
        if (mPictureList.isEmpty()) {
            mCells.clear()
            stopPreview()
            iv_puzzle_preview.setImageBitmap(null)
            return
        }
        mPresenter.extractFrameFromGif(mTransferModelList, ArrayList(mPictureList))
    }

    override fun onExtractFrameSuccess(transferModelList: ArrayList<TransferModelBean>) {
        mTransferModelList = transferModelList
        mCells.clear()
        // Matches each path to its extraction by gifPath. With frames it becomes a GIF cell whose
        // delay and duration are held at least 1, so the modulo and division in composeFrame never
        // hit zero. A non-GIF with no frames becomes a still cell of one frame and period 0. A GIF
        // with no frames is dropped.
        mPictureList.forEach { path ->
            val transfer = transferModelList.firstOrNull { it.gifPath == path }
            if (transfer != null && transfer.framePaths.isNotEmpty()) {
                mCells.add(Cell(path, transfer.framePaths, max(transfer.frameDelay, 1), max(transfer.duration, 1)))
            } else if (!isGif(path)) {
                mCells.add(Cell(path, listOf(path), 0, 0))
            }
        }
        if (mCells.isEmpty()) {
            stopPreview()
            return
        }
        // The decode reads only the first frame's bounds and allocates no pixels.
        mCells.forEach { cell ->
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(cell.frames[0], options)
            cell.width = max(options.outWidth, 1)
            cell.height = max(options.outHeight, 1)
        }
        val gifCells = mCells.filter { it.period > 0 }
        // Shortest GIF delay, floored at MIN_PERIOD; loop length is the longest GIF clipped to
        // MAX_DURATION. E.g. delays 40 and 90 with durations 3000 and 8000 give mPeriod 60 and
        // mFrameCount 6000 / 60 = 100. Still pictures alone give 100 ms and one frame.
        mPeriod = if (gifCells.isEmpty()) DEFAULT_PERIOD else max(gifCells.minOf { it.period }, MIN_PERIOD)
        mFrameCount = if (gifCells.isEmpty()) 1
        else max(1, min(gifCells.maxOf { it.duration }, MAX_DURATION) / mPeriod)
        layoutCells()
        startPreview()
    }

    override fun onExtractFrameFailure(msg: String) {
        ToastUtils.showShort(this, msg)
    }

    /**
     * By extension only, ignoring case.
     */
    private fun isGif(path: String) = path.endsWith(".gif", true)

    // ---- layout and drawing of the puzzle ----

    private var mPuzzleWidth = 0
    private var mPuzzleHeight = 0
    private val mCellRects = ArrayList<RectF>()

    /** the cells' places in the puzzle, border included, the long side fitting [MAX_PUZZLE_SIZE] */
    private fun layoutCells() {
        mCellRects.clear()
        if (mCells.isEmpty()) return
        // Layout is first built in unscaled units with an 8-unit border; the final scale shrinks
        // the border along with the cells.
        val border = 8f
        val rects = ArrayList<RectF>()
        var w: Float
        var h: Float
        when (mMode) {
            // Every cell is MAX_PUZZLE_SIZE tall with width from its aspect, e.g. a 400x300
            // picture becomes 720 wide.
            PuzzleMode.HORIZONTAL -> {
                val cellH = MAX_PUZZLE_SIZE.toFloat()
                var x = border
                mCells.forEach {
                    val cellW = cellH * it.width / it.height
                    rects.add(RectF(x, border, x + cellW, border + cellH))
                    x += cellW + border
                }
                w = x
                h = cellH + 2 * border
            }
            // Every cell is MAX_PUZZLE_SIZE wide with height from its aspect, stacked with a
            // border between cells.
            PuzzleMode.VERTICAL -> {
                val cellW = MAX_PUZZLE_SIZE.toFloat()
                var y = border
                mCells.forEach {
                    val cellH = cellW * it.height / it.width
                    rects.add(RectF(border, y, border + cellW, y + cellH))
                    y += cellH + border
                }
                w = cellW + 2 * border
                h = y
            }
            // Columns = ceil(sqrt(n)), rows = ceil(n / columns); e.g. 5 cells give 3 columns and 2
            // rows of square 180-unit cells. Aspect is ignored here; centerCrop fits each picture
            // to its square.
            PuzzleMode.GRID -> {
                val columns = ceil(sqrt(mCells.size.toDouble())).toInt()
                val rows = ceil(mCells.size / columns.toDouble()).toInt()
                val cell = MAX_PUZZLE_SIZE.toFloat() / columns
                mCells.forEachIndexed { index, _ ->
                    val left = border + (index % columns) * (cell + border)
                    val top = border + (index / columns) * (cell + border)
                    rects.add(RectF(left, top, left + cell, top + cell))
                }
                w = border + columns * (cell + border)
                h = border + rows * (cell + border)
            }
        }
        // The long side always exceeds MAX_PUZZLE_SIZE before scaling (borders add to it), so this
        // always shrinks. E.g. two 400x300 cells side by side: w = 8 + 720 + 8 + 720 + 8 = 1464
        // and h = 556, so scale ≈ 0.369, giving a 540 x 205 puzzle.
        val scale = MAX_PUZZLE_SIZE / max(w, h)
        rects.forEach {
            mCellRects.add(RectF(it.left * scale, it.top * scale, it.right * scale, it.bottom * scale))
        }
        mPuzzleWidth = max((w * scale).toInt(), 1)
        mPuzzleHeight = max((h * scale).toInt(), 1)
    }

    /** the frame shown at [frameIndex] * period: each GIF at its own time, looping, each cell centre-cropped */
    private fun composeFrame(frameIndex: Int, cells: List<Cell>, rects: List<RectF>, width: Int, height: Int,
                             borderColor: Int): Bitmap {
        // The whole bitmap is filled with the border colour, and the gaps left between cells show
        // as the border.
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawColor(borderColor)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
        // Each GIF picks its own frame from the shared clock. E.g. with mPeriod 60, a GIF with
        // delay 100 and duration 1000 at frameIndex 20 gives time 1200, then 1200 % 1000 = 200, so
        // frame 2. The min keeps the index inside the frame list.
        val time = frameIndex * mPeriod
        cells.forEachIndexed { index, cell ->
            val rect = rects.getOrNull(index) ?: return@forEachIndexed
            val frame = if (cell.period > 0) {
                min((time % cell.duration) / cell.period, cell.frames.size - 1)
            } else 0
            val options = BitmapFactory.Options()
            // Decodes smaller when the file is much larger than its cell, to keep memory down.
            options.inSampleSize = sampleSize(cell, rect)
            val bitmap = BitmapFactory.decodeFile(cell.frames[frame], options) ?: return@forEachIndexed
            canvas.drawBitmap(bitmap, centerCrop(bitmap.width, bitmap.height, rect), rect, paint)
            // Each decoded frame is recycled once drawn; only the composed bitmap is returned.
            bitmap.recycle()
        }
        return result
    }

    /**
     * Doubles the sample while the image at half that sample still covers the rect in both
     * directions. E.g. 2000x1500 into 180x180: 2 (1000x750), 4 (500x375), 8 (250x187), and it
     * stops at 125 < 180, returning 8.
     */
    private fun sampleSize(cell: Cell, rect: RectF): Int {
        var sample = 1
        while (cell.width / (sample * 2) >= rect.width() && cell.height / (sample * 2) >= rect.height()) {
            sample *= 2
        }
        return sample
    }

    /**
     * Source rect of the bitmap with the cell's aspect, centred. E.g. 400x300 into a square:
     * 400/300 > 1, so w = 300, left = 50, giving Rect(50, 0, 350, 300).
     */
    private fun centerCrop(bmpWidth: Int, bmpHeight: Int, rect: RectF): Rect {
        val ratio = rect.width() / rect.height()
        return if (bmpWidth.toFloat() / bmpHeight > ratio) {
            val w = (bmpHeight * ratio).toInt()
            val left = (bmpWidth - w) / 2
            Rect(left, 0, left + w, bmpHeight)
        } else {
            val h = (bmpWidth / ratio).toInt()
            val top = (bmpHeight - h) / 2
            Rect(0, top, bmpWidth, top + h)
        }
    }

    private fun startPreview() {
        // Stops the previous stream so that only one preview runs; the fields are copied so later
        // edits don't change a stream already running.
        stopPreview()
        if (mCells.isEmpty()) return
        val cells = ArrayList(mCells)
        val rects = ArrayList(mCellRects)
        val width = mPuzzleWidth
        val height = mPuzzleHeight
        val color = mBorderColor
        val frameCount = mFrameCount
        // Emits at 0 and then every mPeriod ms; composing runs on the IO thread and the image is
        // set on the main thread. A single-frame puzzle takes one emission and is drawn once.
        // composeFrame still reads mPeriod from the field.
        mPreviewDisposable = Observable.interval(0, mPeriod.toLong(), TimeUnit.MILLISECONDS)
            .take(if (frameCount > 1) Long.MAX_VALUE else 1)
            .map { composeFrame((it % frameCount).toInt(), cells, rects, width, height, color) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ iv_puzzle_preview.setImageBitmap(it) }, { Log.e("GifSelectActivity", "preview", it) })
    }

    private fun stopPreview() {
        mPreviewDisposable?.dispose()
        mPreviewDisposable = null
    }

    private fun save() {
        // Counts cells, not picks, so GIFs whose frames failed don't count toward the minimum.
        if (mCells.size < MIN_PICTURE) {
            ToastUtils.showShort(this, getString(R.string.toast_puzzle_min, MIN_PICTURE))
            return
        }
        UmengEvent.onEvent(UmengEvent.GIF_PUZZLE_SAVE, mMode.name.toLowerCase())
        stopPreview()
        val cells = ArrayList(mCells)
        val rects = ArrayList(mCellRects)
        val width = mPuzzleWidth
        val height = mPuzzleHeight
        val color = mBorderColor
        val frameCount = mFrameCount
        showLoading(getString(R.string.str_puzzle_compose))
        // Every frame of one loop is composed on an IO thread and held in memory, then passed with
        // mPeriod to the presenter's makeGif.
        mComposeDisposable = Observable.fromCallable {
            val list = LinkedList<Bitmap>()
            (0 until frameCount).forEach { list.add(composeFrame(it, cells, rects, width, height, color)) }
            list
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissLoading()
                mPresenter.makeGif(it, mPeriod)
            }, {
                dismissLoading()
                onMakeGifFailure()
            })
    }

    /**
     * After success or failure the preview is started again, since save stopped it.
     */
    override fun onMakeGifSuccess() {
        startPreview()
    }

    override fun onMakeGifFailure() {
        ToastUtils.showShort(this, R.string.toast_puzzle_make_fail)
        startPreview()
    }

    override fun showLoading(message: String) {
        ProgressDialogUtil.showProgress(this, message, false)
    }

    override fun dismissLoading() {
        ProgressDialogUtil.dismiss()
    }

    override fun getCurActivity(): Activity = this

    /**
     * Stops both streams before the presenter is detached and its puzzle files are cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopPreview()
        mComposeDisposable?.dispose()
        mPresenter.detachView()
        mPresenter.clearPuzzleFiles()
    }
}
