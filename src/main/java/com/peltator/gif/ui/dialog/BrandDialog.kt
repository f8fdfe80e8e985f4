/*
 * Shows a list of brand entries that can be text or images, lets the user pick one, add or delete
 * entries and set the picked entry's opacity, and reports each change to a SwitchBrandListener.
 * onViewCreated attaches BrandPresenter and asks it for the stored entries, and the results come
 * back through onGetBrandSuccess. The adapter is built in convertView through setUpdateRvBrand,
 * and onGetBrandSuccess only reaches it through null-safe calls. The adapter's selectPosition and
 * mSelectedBrand are kept in step by item clicks, additions and deletions. New entries come from
 * TextStickerDialog or from PictureSelector followed by CutDialog cropping, and all of them go
 * through addBrand.
 */
package com.peltator.gif.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.common.component.utils.BitmapUtils
import com.luck.picture.lib.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.peltator.gif.R
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.db.BrandBean
import com.peltator.gif.interfaces.SwitchBrandListener
import com.peltator.gif.interfaces.UpdateStaticStickerListener
import com.peltator.gif.mvp.contract.BrandContract
import com.peltator.gif.mvp.presenter.BrandPresenter
import com.peltator.gif.ui.adapter.BrandAdapter
import com.xiaopo.flying.sticker.TextSticker
import kotlin.math.max
import kotlin.math.min

class BrandDialog : BaseDialog(), BrandContract.View {
    override fun setUpLayoutId(): Int {
        return R.layout.dialog_brand
    }

    /**
     * Created on first use, attached in onViewCreated and detached in onDestroyView.
     */
    private val mPresenter by lazy {
        BrandPresenter()
    }

    private var mBrandAdapter: BrandAdapter? = null

    private var mListener: SwitchBrandListener? = null

    /**
     * The entry that the opacity SeekBar edits, or null when nothing is selected.
     */
    private var mSelectedBrand: BrandBean? = null

    /**
     * Presenter callback. An empty result hides the opacity row and shows a placeholder; otherwise
     * the list replaces the adapter's data. The !! throws if the dialog has no view yet.
     */
    override fun onGetBrandSuccess(listBrand: List<BrandBean>) {
        if (listBrand.isEmpty()) {
            setEmptyView()
        } else {
            view?.findViewById<View>(R.id.ll_opacity)!!.visibility = View.VISIBLE
            mBrandAdapter?.setList(listBrand)
        }
    }

    /**
     * Used both for an empty first load and after the last entry is deleted.
     */
    private fun setEmptyView() {
        view?.findViewById<View>(R.id.ll_opacity)!!.visibility = View.GONE
        val emptyView = TextView(context).apply {
            text = getString(R.string.str_no_water)
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(context, R.color.white_b0))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        }
        mBrandAdapter?.setEmptyView(emptyView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPresenter.attachView(this)
        mPresenter.getBrand()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mPresenter.detachView()
    }

    companion object {
        fun newInstance(): BrandDialog {
            return BrandDialog()
        }
    }

    /**
     * Saves through the presenter, clears any placeholder, puts the entry at the head of the list,
     * selects it and notifies the listener. Position 0 is used so the inserted index and
     * selectPosition agree.
     */
    internal fun addBrand(brandBean: BrandBean) {
        mPresenter.saveBrand(brandBean)
        if (mBrandAdapter?.hasEmptyView() == true) {
            mBrandAdapter?.removeEmptyView()
        }
        view?.findViewById<View>(R.id.ll_opacity)!!.visibility = View.VISIBLE
        mBrandAdapter?.addData(0, brandBean)
        mBrandAdapter?.selectPosition = 0
        mSelectedBrand = brandBean
        mListener?.onSwitchBrand(brandBean)
    }

    @SuppressLint("ClickableViewAccessibility", "NotifyDataSetChanged")
    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        holder.let {
            setUpdateRvBrand(it)
            it.setOnClickListener(R.id.tv_add_text) {
                // The edited sticker is wrapped in a new entry and passed to addBrand.
                TextStickerDialog.newInstance(null, TextStickerDialog.ShowType.KEY_BOARD_NO_BAR, true)
                    .setUpdateStickerListener(object : UpdateStaticStickerListener {

                        override fun onUpdateTextSticker(textSticker: TextSticker, isNewSticker: Boolean) {
                            // Text brand: isText = true, content = sticker text
                            val brandBean = BrandBean(0, true, textSticker.text.orEmpty())
                            brandBean.textSticker = textSticker
                            addBrand(brandBean)
                        }

                        override fun onAddDrawableSticker(drawableStickerPath: String) {

                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(false)
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                    .showAllowingStateLoss(childFragmentManager)
            }

            it.setOnClickListener(R.id.tv_add_picture) {
                openAlbum()
            }

            val seekbarOpacity = it.getView<SeekBar>(R.id.seekbar_opacity)
            // Progress runs from 0 to 100 and maps directly to opacity from 0 to 1.
            seekbarOpacity.max = 100
            seekbarOpacity.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // For example, progress 35 gives 0.35. fromUser is not checked, so step
                    // buttons and item-click syncing also reach this point. The inequality check
                    // stops repeated listener calls when the value is unchanged.
                    val newOpacity: Float = 1f * seekBar.progress / 100
                    mSelectedBrand?.let { selectedBrand ->
                        if (selectedBrand.opacity != newOpacity) {
                            selectedBrand.opacity = newOpacity
                            mListener?.onSwitchBrand(selectedBrand)
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {

                }

            })

            it.setOnClickListener(R.id.ic_decrease) {
                // Each step is 5, clamped at 0. From progress 3 this gives max(0, -2) = 0.
                seekbarOpacity.progress = max(0, seekbarOpacity.progress - 5)
            }

            it.setOnClickListener(R.id.ic_increase) {
                // Clamped at 100, so progress 98 becomes 100 rather than 103.
                seekbarOpacity.progress = min(100, seekbarOpacity.progress + 5)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setUpdateRvBrand(holder: ViewHolder) {
        holder.getView<RelativeLayout>(R.id.layout_cancel_delete)
            .setOnClickListener {
                mBrandAdapter?.toggleDeleteMode()
                toggleShowCancel(false)
            }
        val rvBrand = holder.getView(R.id.rv_brand) as RecyclerView
        rvBrand.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        // Starts with an empty list and is filled later by onGetBrandSuccess or addBrand.
        mBrandAdapter = BrandAdapter(arrayListOf())

        mBrandAdapter!!.setOnItemClickListener { adapter1, _, position ->
            if (mBrandAdapter!!.selectPosition != position) {
                mBrandAdapter!!.selectPosition = position
                mSelectedBrand = mBrandAdapter!!.getItem(position)
                // Moves the SeekBar to the new entry's opacity, so 0.5 gives 50; a null selection
                // gives 100. This triggers onProgressChanged, which reports only if the value
                // differs.
                view?.findViewById<SeekBar>(R.id.seekbar_opacity)!!.progress = (100 * (mSelectedBrand?.opacity ?: 1f)).toInt()
                mListener?.onSwitchBrand(mSelectedBrand)
            }
        }

        // Switches delete mode and shows or hides the cancel bar to match the state
        // toggleDeleteMode returns.
        mBrandAdapter!!.setOnItemLongClickListener { _, _, position ->
            toggleShowCancel(mBrandAdapter!!.toggleDeleteMode())
            false
        }

        // Registers the delete icon so its clicks reach the child click listener below.
        mBrandAdapter!!.addChildClickViewIds(R.id.iv_delete)

        mBrandAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_delete -> {
                    // The entry is removed from storage and from the list. The selection is
                    // cleared only if this is the same instance (===) as the selected entry.
                    val item = mBrandAdapter!!.getItem(position)
                    mPresenter.deleteBrand(item)
                    mBrandAdapter!!.remove(item)
                    if (item === mSelectedBrand) {
                        mSelectedBrand = null
                        mListener?.onSwitchBrand(null)
                    }
                    // When the list becomes empty, the placeholder returns, edit mode is reset and
                    // the cancel bar is hidden.
                    if (mBrandAdapter!!.data.isEmpty()) {
                        setEmptyView()
                        mBrandAdapter?.resetEditMode()
                        toggleShowCancel(false)
                    }
                }
            }
        }
        rvBrand.adapter = mBrandAdapter
    }

    /**
     * Showing the bar gives it a height of getOffsetY() and moves the window to y = 0. Hiding it
     * moves the window back to y = getOffsetY(). The visibility checks make repeated calls with
     * the same flag do nothing, so the offset is never applied twice.
     */
    private fun toggleShowCancel(showCancel: Boolean) {
        val window = dialog?.window
        val wl = window?.attributes

        if (showCancel) {
            if (view?.findViewById<View>(R.id.layout_cancel_delete)!!.visibility != View.VISIBLE) {
                view?.findViewById<View>(R.id.layout_cancel_delete)!!.visibility = View.VISIBLE
                view?.findViewById<RelativeLayout>(R.id.layout_cancel_delete)!!.layoutParams.height = getOffsetY()
                if (wl != null) {
                    wl.y = 0
                }
                if (window != null && wl != null) {
                    window.attributes = wl
                }
            }
        } else {
            if (view?.findViewById<View>(R.id.layout_cancel_delete)!!.visibility == View.VISIBLE) {
                view?.findViewById<View>(R.id.layout_cancel_delete)!!.visibility = View.GONE
                if (wl != null) {
                    wl.y = getOffsetY()
                }
                if (window != null && wl != null) {
                    window.attributes = wl
                }
            }
        }
    }

    override fun showLoading(message: String) {

    }

    override fun dismissLoading() {

    }

    /**
     * requireActivity throws IllegalStateException if the dialog is not attached to an activity.
     */
    override fun getCurActivity(): Activity {
        return requireActivity()
    }

    private fun openAlbum() {
        // Opens the gallery for exactly one compressed, non-GIF image without the camera. The pick
        // comes back in onActivityResult under CHOOSE_REQUEST.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .theme(R.style.picture_default_style)
            .maxSelectNum(1)
            .minSelectNum(1)
            .imageSpanCount(4)// 每行显示个数 int
            .selectionMode(PictureConfig.SINGLE)
            .previewImage(true)
            .isCamera(false)
            .isZoomAnim(true)
            .isOpenStyleCheckNumMode(true)
            .setOutputCameraPath(GifConstants.DIR_IMAGE_CACHE)
            .compress(true)
            .imageEngine(GlideEngine(160, 160))
            .isGif(false)
            .openClickSound(false)
            .minimumCompressSize(500) // 小于500kb的图片不压缩
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            PictureConfig.CHOOSE_REQUEST -> {
                // Only the first selected path is used; an empty or missing result adds nothing.
                val selectList = PictureSelector.obtainMultipleResult(data)
                selectList?.getOrNull(0)?.path?.let {
                    // The picked image goes to CutDialog for cropping. The crop is saved as a PNG
                    // in the brand crop directory, named with the current time in milliseconds,
                    // and the entry is added only if saveBitmap returns a path.
                    CutDialog.newInstance(null, Long.MAX_VALUE, null, arrayListOf(it))
                        .setOnCropListener { bitmap ->
                            val output = BitmapUtils.saveBitmap(bitmap, GifConstants.DIR_CROP_BRAND, "${System.currentTimeMillis()}.png", Bitmap.CompressFormat.PNG)
                            // Image brand: isText = false, content = saved image path
                            output?.let { path -> addBrand(BrandBean(0, false, path)) }
                        }.setShowBottom(true)
                        .setOutCancel(false)
                        .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        .showAllowingStateLoss(childFragmentManager)
                }
            }
        }
    }

    /**
     * The back key closes the dialog even if its state has already been saved.
     */
    override fun onKeyBack() {
        dismissAllowingStateLoss()
    }

    /**
     * Returns the dialog for chaining. The listener gets the selected entry, or null after the
     * selected entry is deleted.
     */
    fun setSwitchBrandListener(listener: SwitchBrandListener?): BaseDialog {
        mListener = listener
        return this
    }
}
