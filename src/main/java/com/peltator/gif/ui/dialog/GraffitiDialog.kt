/*
 * Shows a drawing surface over a looping preview of the given image frames and saves what is drawn
 * as a PNG sticker. newInstance stores the canvas type, frame period and image paths in companion
 * state, which the preview code reads later, so it must be called before the dialog is shown.
 * onViewCreated wires the PaletteView, the pen-size seek bar, the colour list and the draw/erase
 * toggle. Once the preview is laid out, a timer cycles through the frames via an LRU cache.
 * Completing hands the saved file path to the listener, and onDestroy stops the timer and empties
 * the cache.
 */
package com.peltator.gif.ui.dialog

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.common.component.utils.BitmapUtils
import com.common.component.utils.MyBitmapFactory
import com.peltator.gif.R
import com.peltator.gif.bean.CanvasType
import com.peltator.gif.cache.LRULimitedMemoryCache
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.interfaces.UpdateGraffitiListener
import com.peltator.gif.mvp.model.GifPreviewModel
import com.peltator.gif.ui.adapter.PenColorAdapter
import com.peltator.gif.widget.PaletteView

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class GraffitiDialog : BaseDialog() {

    companion object {
        /**
         * These companion fields are shared by every instance and hold whatever the latest
         * newInstance call set.
         */
        private lateinit var canvasType: CanvasType

        private lateinit var listImages: ArrayList<String>

        /**
         * Milliseconds between preview frames, used as the Flowable.interval period.
         */
        private var period = 1000L

        fun newInstance(
            canvasType: CanvasType,
            period: Long,
            listImages: ArrayList<String>
        ): GraffitiDialog {
            this.canvasType = canvasType
            this.period = period
            this.listImages = listImages
            return GraffitiDialog()
        }
    }

    /**
     * Decoded frame bitmaps keyed by image path; the preview loop fills it and onDestroy clears
     * it.
     */
    private val mLruLimitedMemoryCache = LRULimitedMemoryCache()

    private lateinit var graffitiView: PaletteView

    private var mListener: UpdateGraffitiListener? = null

    private val mGifPreviewModel: GifPreviewModel by lazy {
        GifPreviewModel()
    }

    /**
     * Handle on the preview loop, assigned inside the post callback so it stays null until layout
     * has happened.
     */
    private var mPlayDisposable: Disposable? = null

    /**
     * Returns the dialog so the call can be chained, typed as BaseDialog.
     */
    fun setUpdateGraffitiListener(listener: UpdateGraffitiListener?): BaseDialog {
        mListener = listener
        return this
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_graffiti
    }

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        holder.setOnClickListener(R.id.tv_cancel) {
            dismissAllowingStateLoss()
        }

        holder.setOnClickListener(R.id.tv_complete) {
            // The file is named after the current time in milliseconds; if saving yields null the
            // listener is skipped but the dialog still closes.
            val path = BitmapUtils.saveBitmap(
                graffitiView.buildBitmap(), GifConstants.DIR_GRAFFITI,
                System.currentTimeMillis().toString() + ".png", Bitmap.CompressFormat.PNG
            )
            if (path != null) {
                mListener?.onAddGraffitiSticker(path)
            }
            dismissAllowingStateLoss()
        }

        holder.setOnClickListener(R.id.iv_undo) {
            graffitiView.undo()
        }
        holder.setOnClickListener(R.id.iv_redo) {
            graffitiView.redo()
        }
    }

    /**
     * initGraffitiView must run first, because initSeekbarPenSize calls updatepenSize and the
     * colour clicks also use the lateinit graffitiView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initGraffitiView()
        initSeekbarPenSize()
        initPreview()
        initRvColors()
        initIvMode()
    }

    private fun initIvMode() {
        // The captured local holds the toggle state and starts in draw mode, matching initPreview;
        // the icon shows the mode a tap will switch to, so draw mode displays the eraser icon.
        var isDrawMode = true
        requireView().findViewById<ImageView>(R.id.iv_mode).setOnClickListener {
            isDrawMode = !isDrawMode
            if (isDrawMode) {
                requireView().findViewById<ImageView>(R.id.iv_mode)
                    .setImageResource(R.mipmap.ic_graffiti_erase)
                graffitiView.setDrawMode()
            } else {
                requireView().findViewById<ImageView>(R.id.iv_mode)
                    .setImageResource(R.mipmap.ic_graffiti_pen)
                graffitiView.setEraseMode()
            }
        }
    }

    private fun initRvColors() {
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_colors).layoutManager = linearLayoutManager
        val colorsString: Array<String> =
            requireContext().resources.getStringArray(R.array.sticker_color_array)
        // Color.parseColor throws IllegalArgumentException if any entry in the array is malformed.
        val colors = colorsString.map {
            Color.parseColor(it)
        }.toMutableList()
        val adapter = PenColorAdapter(colors)
        requireView().findViewById<RecyclerView>(R.id.rv_colors).adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            adapter.setSelect(position)
            graffitiView.setPenColor(adapter.getItem(position))
        }
    }

    private fun initSeekbarPenSize() {
        // Progress runs from 0 to 100 and starts at 10, which updatepenSize maps into the pen-size
        // range.
        requireView().findViewById<SeekBar>(R.id.seekbar_pen_size).max = 100
        requireView().findViewById<SeekBar>(R.id.seekbar_pen_size).progress = 10
        updatepenSize(10)
        requireView().findViewById<SeekBar>(R.id.seekbar_pen_size).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // The size is applied only when the thumb is released, not on every progress step
            // while dragging.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                updatepenSize(seekBar.progress)
            }
        })
    }

    private fun updatepenSize(progress: Int) {
        // Linear map from 0..100 onto MIN_PEN_SIZE..MAX_PEN_SIZE; with a gap of 50 between the
        // limits, progress 10 gives MIN + 5, and toInt then truncates any fraction.
        val size = PaletteView.MIN_PEN_SIZE + (progress.toFloat() / 100 *
                (PaletteView.MAX_PEN_SIZE - PaletteView.MIN_PEN_SIZE))
        // Pen and eraser always share one size.
        graffitiView.setPenRawSize(size.toInt())
        graffitiView.setEraserSize(size.toInt())
    }

    private fun initGraffitiView() {
        graffitiView = requireView().findViewById(R.id.graffiti_view)
        graffitiView.setPenColor(Color.WHITE)
        // Undo and redo follow the stacks, and Complete is enabled only while there is something
        // to undo.
        graffitiView.setCallback(object : PaletteView.Callback {
            override fun onUndoRedoStackChanged() {
                run {
                    toggleEnable(requireView().findViewById(R.id.iv_undo), graffitiView.canUndo())
                    toggleEnable(requireView().findViewById(R.id.iv_redo), graffitiView.canRedo())
                    toggleEnable(requireView().findViewById(R.id.tv_complete), graffitiView.canUndo())
                }
            }
        })
    }

    private fun initPreview() {
        // Posted so that fl_preview has been measured and measuredHeight is no longer zero.
        requireView().findViewById<FrameLayout>(R.id.fl_preview).post {
            // The first value of the pair is the width and the second the height; both the image
            // and the drawing surface get this size, so strokes line up with the frame.
            val hW = mGifPreviewModel.getPreviewCanvasSize(
                listImages,
                canvasType,
                requireView().findViewById<FrameLayout>(R.id.fl_preview).measuredHeight
            )
            requireView().findViewById<ImageView>(R.id.iv_preview).layoutParams.apply {
                width = hW.first
                height = hW.second
            }
            requireView().findViewById<PaletteView>(R.id.graffiti_view).layoutParams.apply {
                width = hW.first
                height = hW.second
            }
            requireView().findViewById<PaletteView>(R.id.graffiti_view).setDrawMode()
            requireView().findViewById<PaletteView>(R.id.graffiti_view).setPenColor(Color.WHITE)

            // interval emits 0, 1, 2, … starting at once; the frames are decoded off the main
            // thread and delivered on the main thread.
            mPlayDisposable = Flowable.interval(0, period, TimeUnit.MILLISECONDS)
                .onBackpressureBuffer()
                .take(Long.MAX_VALUE)
                .flatMap {
                    // The tick wraps around the list: with 3 images, tick 7 shows index 1.
                    val index = (it % listImages.size).toInt()
                    var array = mLruLimitedMemoryCache.get(listImages[index])
                    // On a cache miss the file is decoded and stored; if decoding returns null the
                    // tick emits nothing and the previous frame stays on screen.
                    if (array == null) {
                        val bitmap = MyBitmapFactory.decodeFile(listImages[index])
                        if (bitmap != null) {
                            mLruLimitedMemoryCache.put(listImages[index], bitmap)
                            array = bitmap
                        }
                    }
                    if (array != null) Flowable.just(array) else Flowable.empty<Bitmap>()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .forEach {
                    // view is null once the fragment's view is gone, so late frames are dropped.
                    view?.findViewById<ImageView>(R.id.iv_preview)?.setImageBitmap(it)
                }
        }
    }

    private fun toggleEnable(view: View, enable: Boolean) {
        view.isEnabled = enable
        // Disabled controls are dimmed to half opacity.
        view.alpha = if (enable) 1.0f else 0.5f
    }

    override fun onKeyBack() {
        dismissAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the frame timer before the cache it reads from is cleared.
        mPlayDisposable?.dispose()
        mLruLimitedMemoryCache.clear()
    }

}
