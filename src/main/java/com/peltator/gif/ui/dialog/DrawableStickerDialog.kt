/*
 * Shows a sticker panel as a ViewPager of four-column grid pages under a tab strip, where page 0
 * is always the custom-sticker group and the rest come from the presenter's catalog. A tap on a
 * catalog sticker is first checked against VIP status, then unzipped by the presenter (GIF),
 * passed straight to the static listener (local), or downloaded into the sticker folder first
 * (web). Custom stickers are picked from the album in onActivityResult, saved by the presenter and
 * inserted right after the add tile. The presenter is attached in onViewCreated and detached in
 * onDestroyView, and the listeners are set through the chained setters.
 */
package com.peltator.gif.ui.dialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.common.component.utils.ProgressDialogUtil
import com.common.component.utils.ToastUtils
import com.luck.picture.lib.PictureSelector
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.StickerDetailBean
import com.peltator.gif.bean.StickerResourceBean
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.db.bean.CustomStickerBean
import com.peltator.gif.interfaces.UpdateGifStickerListener
import com.peltator.gif.interfaces.UpdateStaticStickerListener
import com.peltator.gif.mvp.contract.DrawableStickerContract
import com.peltator.gif.mvp.presenter.DrawableStickerPresenter
import com.peltator.gif.ui.adapter.CustomStickerAdapter
import com.peltator.gif.ui.adapter.DrawableStickerAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import pl.droidsonroids.gif.GifDrawable
import java.io.File

/**
 * 贴纸面板：上方按分组的 tab（第一组为自定义贴纸），下方每组一页贴纸网格。
 * 静态贴纸交给 [UpdateStaticStickerListener]，GIF 贴纸解压/拆帧后交给 [UpdateGifStickerListener]。
 */
class DrawableStickerDialog : BaseDialog(), DrawableStickerContract.View {

    /**
     * Created on first access by the given lazy initializer; onViewCreated attaches this dialog as
     * its view before any request is made.
     */
    internal val mPresenter: DrawableStickerPresenter by lazy(DrawableStickerDialogMPresenterClosure2)

    /**
     * Both listeners stay null until their setters run, and every call through them is null-safe,
     * so an unset listener makes the pick do nothing but close the dialog.
     */
    private var mUpdateStickerListener: UpdateStaticStickerListener? = null
    private var mUpdateGifStickerListener: UpdateGifStickerListener? = null
    /**
     * The groups currently shown; the pager and tab adapters each receive a copy, so refilling
     * this list does not change the lists they already hold.
     */
    private val mStickerGroups = ArrayList<StickerResourceBean>()
    /**
     * Kept so an album pick in onActivityResult can insert into the custom grid; it stays null
     * until the custom page is instantiated and is replaced each time that page is rebuilt.
     */
    private var mCustomStickerAdapter: CustomStickerAdapter? = null

    companion object {
        /**
         * Both request codes are matched in onActivityResult: one for the album pick and one for
         * the return from the purchase page.
         */
        private const val REQUEST_CODE_ALBUM = 188
        private const val REQUEST_CODE_PURCHASE = 257

        fun newInstance(): DrawableStickerDialog = DrawableStickerDialog()
    }

    override fun setUpLayoutId(): Int = R.layout.dialog_drawable_sticker

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        holder.setOnClickListener(R.id.iv_close) { dismissAllowingStateLoss() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPresenter.attachView(this)
        // 自定义贴纸一组总在最前
        setUpStickerList(listOf(customGroup()))
        mPresenter.getStickerList()
    }

    /**
     * Type 3 marks the custom group: StickerAdapter builds the custom grid for it, and
     * onGetStickerListSuccess drops any catalog group of type 3 so that only one such group
     * appears.
     */
    private fun customGroup(): StickerResourceBean = StickerResourceBean(type = 3)

    private fun setUpStickerList(stickerList: List<StickerResourceBean>) {
        mStickerGroups.clear()
        mStickerGroups.addAll(stickerList)
        // With no view yet, only the group list is stored and no pager is built.
        val root = view ?: return
        val viewPager = root.findViewById<ViewPager>(R.id.vp_sticker)!!
        val indicator = root.findViewById<MagicIndicator>(R.id.tab_indicator)!!
        // A fresh adapter is created on every rebuild, so all pages are instantiated again from
        // the new groups.
        viewPager.adapter = StickerAdapter(ArrayList(mStickerGroups))
        val navigator = CommonNavigator(context)
        navigator.isAdjustMode = false
        navigator.adapter = DrawableStickerDialogSetUpStickerListClosure(ArrayList(mStickerGroups), this)
        indicator.navigator = navigator
        ViewPagerHelper.bind(indicator, viewPager)
    }

    override fun onGetStickerListSuccess(stickerList: List<StickerResourceBean>) {
        val list = ArrayList<StickerResourceBean>()
        list.add(customGroup())
        // Example: a catalog of [A(type 1), X(type 3), B(type 1)] gives the pages [custom, A, B].
        list.addAll(stickerList.filter { it.type != 3 })
        setUpStickerList(list)
    }

    /**
     * On failure the panel keeps only the custom page that onViewCreated already showed.
     */
    override fun onGetStickerListFailure() {
    }

    override fun onUnzipGifStickerSuccess(gifFrameFolder: String, frameList: List<String>, imageDelay: Double) {
        // The unzipped frames and their delay go to the GIF listener, and the panel closes.
        mUpdateGifStickerListener?.onAddGifSticker(gifFrameFolder, frameList, imageDelay)
        dismissAllowingStateLoss()
    }

    override fun onUnzipGifStickerFailure() {
        context?.let { ToastUtils.showShort(it, getString(R.string.editor_toast_sticker_load_failure)) }
    }

    override fun showLoading(message: String) {
        activity?.let { ProgressDialogUtil.showProgress(it, message) }
    }

    override fun dismissLoading() {
        ProgressDialogUtil.dismiss()
    }

    override fun getCurActivity(): Activity = requireActivity()

    /**
     * The position is the item's index inside its own group grid, so for non-VIP users only the
     * first sticker of each catalog group is free; the custom grid never goes through this check.
     */
    private fun isLocked(position: Int): Boolean = position >= 1 && !GifApplication.commonService.isVip

    private fun onClickSticker(item: StickerDetailBean, position: Int) {
        if (isLocked(position)) {
            // The purchase page is opened with REQUEST_CODE_PURCHASE; when it returns,
            // onActivityResult rebuilds the pages.
            GifApplication.commonService.launchPurchase(this, true, REQUEST_CODE_PURCHASE)
            return
        }
        if (item.isGifSticker()) {
            // The folder name comes from the URL's hash, so the same URL always unzips into the
            // same folder.
            val unZipDir = GifConstants.DIR_STICKER + Math.abs(item.originalUrl.hashCode())
            mPresenter.unZipFile(item.originalUrl, unZipDir, item.imageDely)
        } else if (item.isLocalSticker()) {
            mUpdateStickerListener?.onAddDrawableSticker(item.originalUrl)
            dismissAllowingStateLoss()
        } else {
            downloadSticker(item.originalUrl)
        }
    }

    /** a web sticker is kept in the sticker folder first: the editor and its drafts read it from a file */
    private fun downloadSticker(url: String) {
        showLoading("")
        // The file is named by the same URL hash, so a sticker that is already downloaded is
        // reused without fetching it again.
        val file = File(GifConstants.DIR_STICKER + Math.abs(url.hashCode()) + ".png")
        Observable.fromCallable {
            // This runs on the io scheduler, where Glide's submit().get() blocks until the file is
            // available; any exception here goes to the error handler below.
            if (!file.exists()) Glide.with(GifApplication.context).asFile().load(url).submit().get().copyTo(file)
            file.path
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ path ->
                dismissLoading()
                mUpdateStickerListener?.onAddDrawableSticker(path)
                dismissAllowingStateLoss()
            }, {
                dismissLoading()
                // A failed download shows the same load-failure toast as a failed unzip.
                onUnzipGifStickerFailure()
            })
    }

    private fun onClickCustomSticker(item: StickerDetailBean) {
        if (item.isGif) {
            try {
                // The GifDrawable constructor throws when the file cannot be read as a GIF, and
                // that case ends in the failure toast.
                mPresenter.extractGif(item.originalUrl, GifDrawable(item.originalUrl))
            } catch (e: Exception) {
                onUnzipGifStickerFailure()
            }
        } else {
            mUpdateStickerListener?.onAddDrawableSticker(item.originalUrl)
            dismissAllowingStateLoss()
        }
    }

    private fun buildRvCustomSticker(recyclerView: RecyclerView) {
        val data = ArrayList<StickerDetailBean>()
        // 第 0 项为“添加”
        data.add(StickerDetailBean("", "", 0.0))
        val adapter = CustomStickerAdapter(data)
        recyclerView.adapter = adapter
        mCustomStickerAdapter = adapter
        // Stored custom stickers are appended after the add tile with a delay of 0.0, keeping
        // their GIF flag and timestamp.
        mPresenter.getCustomSticker { list ->
            adapter.addData(list.map { StickerDetailBean(it.filePath, it.filePath, 0.0, it.isGif, it.timestamp) })
        }
        adapter.setOnItemClickListener { _, _, position ->
            if (position == 0) {
                mPresenter.openAlbum(this)
            } else {
                onClickCustomSticker(adapter.getItem(position))
            }
        }
        adapter.setOnItemLongClickListener { _, view, position ->
            if (position == 0) return@setOnItemLongClickListener false
            val item = adapter.getItem(position)
            // Opens the delete/edit pop for this item, passing it the item and the adapter through
            // the two named callbacks.
            CustomStickerPopWindow(
                requireContext(), item.originalUrl, position,
                DrawableStickerDialogStickerAdapterBuildRvCustomStickerClosure1x2x1(this, item, adapter),
                DrawableStickerDialogStickerAdapterBuildRvCustomStickerClosure1x2x2(this, item, adapter)
            ).show(view)
            // Returning true consumes the long press, so no click follows it.
            true
        }
    }

    private fun buildRvSticker(recyclerView: RecyclerView, group: StickerResourceBean) {
        // The grid works on a copy of the group's list.
        val adapter = DrawableStickerAdapter(ArrayList(group.list))
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            onClickSticker(adapter.getItem(position), position)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_ALBUM -> {
                if (resultCode != Activity.RESULT_OK) return
                // Only the first picked item is used; a missing result or path ends here with no
                // message.
                val path = PictureSelector.obtainMultipleResult(data)?.firstOrNull()?.path ?: return
                if (!File(path).exists()) return
                // GIF or static is decided only by the file extension, ignoring case.
                val isGif = path.endsWith(".gif", true)
                val customSticker = CustomStickerBean(path, isGif, System.currentTimeMillis())
                mPresenter.saveCustomSticker(customSticker)
                mCustomStickerAdapter?.let {
                    // The sticker goes in at index 1, right after the add tile, or at index 0 if
                    // the adapter is empty (min(1, 0) = 0).
                    it.addData(1.coerceAtMost(it.data.size), StickerDetailBean(path, path, 0.0, isGif, customSticker.timestamp))
                }
            }
            // After the purchase page returns, whatever the result, notifyDataSetChanged combined
            // with POSITION_NONE recreates every page grid.
            REQUEST_CODE_PURCHASE -> view?.findViewById<ViewPager>(R.id.vp_sticker)?.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Returns this dialog so the setters can be chained before showing it.
     */
    fun setUpdateStickerListener(listener: UpdateStaticStickerListener?): DrawableStickerDialog {
        mUpdateStickerListener = listener
        return this
    }

    fun setUpdateGifStickerListener(listener: UpdateGifStickerListener?): DrawableStickerDialog {
        mUpdateGifStickerListener = listener
        return this
    }

    override fun onKeyBack() {
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with attachView in onViewCreated.
        mPresenter.detachView()
    }

    /** 每组贴纸一页网格 */
    private inner class StickerAdapter(private val groups: List<StickerResourceBean>) : PagerAdapter() {
        override fun getCount(): Int = groups.size

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        /**
         * Each page is a new four-column RecyclerView; instantiating the custom page again queries
         * the presenter again and replaces mCustomStickerAdapter.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val recyclerView = RecyclerView(container.context)
            recyclerView.layoutManager = GridLayoutManager(container.context, 4)
            val group = groups[position]
            if (group.type == 3) buildRvCustomSticker(recyclerView) else buildRvSticker(recyclerView, group)
            container.addView(recyclerView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            return recyclerView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        /**
         * POSITION_NONE makes the pager treat every page as changed, so notifyDataSetChanged
         * destroys and rebuilds all of them.
         */
        override fun getItemPosition(obj: Any): Int = POSITION_NONE
    }
}
