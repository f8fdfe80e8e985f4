/*
 * Searches GIFs by keyword in a two-column staggered grid with paging, and turns a tapped result
 * into editor frames. Queries go to the presenter, results come back in onSuccessGif or
 * onLoadMoreGif, and mNextPos carries the next offset between them. When the dialog is opened with
 * a cipher, or the activity toggle is on, the text is first tried as a cipher and falls back to a
 * keyword search when there is no match. A tap downloads the GIF through the presenter in a
 * coroutine, then decodes it and extracts its frames before GifPreviewActivity starts.
 */
package com.peltator.gif.ui.dialog

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.common.component.utils.ProgressDialogUtil
import com.common.component.utils.ToastUtils
import com.peltator.gif.R
import com.peltator.gif.bean.CipherBean
import com.peltator.gif.bean.GifPreviewBean
import com.peltator.gif.bean.GifSearchResult
import com.peltator.gif.ext.decodeGif
import com.peltator.gif.mvp.contract.GifSearchContract
import com.peltator.gif.mvp.presenter.GifSearchPresenter
import com.peltator.gif.ui.activity.GifPreviewActivity
import com.peltator.gif.ui.activity.GiftActivity
import com.peltator.gif.ui.adapter.GifSearchAdapter
import com.peltator.gif.utils.ChildrenActivityHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.max

/**
 * GIF 搜索弹窗：输入关键词搜索 GIF（可加载更多），点一张下载后拆帧进入编辑页；
 * 带暗号打开（或活动开启时输入暗号）先按暗号查找，找到则打开礼物页 GiftActivity。
 */
class GifSearchDialog(private val cipher: String? = null) : BaseDialog(), GifSearchContract.View {

    /**
     * Attached in convertView and detached in onDestroyView.
     */
    private val mPresenter by lazy { GifSearchPresenter() }

    private val datas = mutableListOf<GifPreviewBean>()
    private val mAdapter = GifSearchAdapter(datas)

    private val job = Job()
    /**
     * The scope has no dispatcher, so launch runs on Dispatchers.Default; cancelling job in
     * onDestroyView cancels any download still pending.
     */
    private val coroutineScope = CoroutineScope(job)

    /**
     * The last query, reused by load-more and by the fallback after a cipher miss.
     */
    private var mSearchText = ""
    /**
     * The offset parsed from the last page's next field, where 0 means there are no more pages.
     */
    private var mNextPos = 0

    private lateinit var etSearch: EditText

    override fun setUpLayoutId(): Int = R.layout.dialog_gif_search

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        mPresenter.attachView(this)
        etSearch = holder.getView(R.id.et_search)

        val rvGif = holder.getView<RecyclerView>(R.id.rv_gif)
        rvGif.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rvGif.adapter = mAdapter
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            // Each further page asks for LIMIT more results from the stored offset.
            mPresenter.queryMoreGifLists(mSearchText, LIMIT, mNextPos)
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            goEditPage(datas[position].gifUrl)
        }

        holder.setOnClickListener(R.id.iv_close) {
            dismissAllowingStateLoss()
        }
        holder.setOnClickListener(R.id.tv_search) {
            search(etSearch.text.trim().toString())
        }
        etSearch.setOnEditorActionListener { _: TextView, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(etSearch.text.trim().toString())
                true
            } else false
        }

        // A cipher pre-fills the box and searches at once.
        cipher?.let {
            etSearch.setText(it)
            search(it)
        }
    }

    private fun search(text: String) {
        if (text.isEmpty()) {
            ToastUtils.showShort(requireContext(), "请输入搜索内容")
            return
        }
        mSearchText = text
        // A text equal to the given cipher goes the cipher route even when the activity toggle is
        // off.
        if (text == cipher || ChildrenActivityHelper.CHILDREN_ACTIVITY_TOGGLE) {
            // 先按暗号查找，查不到再当关键词搜索
            mPresenter.searchCipher(text)
        } else {
            mPresenter.queryGifLists(text, LIMIT, 0)
        }
    }

    private fun goEditPage(gifUrl: String) {
        showLoading(getString(R.string.text_gif_converting))
        coroutineScope.launch {
            mPresenter.goEditPage(requireContext().applicationContext, gifUrl)
        }
    }

    /**
     * Results that have no media, or whose thumbnail dims are missing or not positive, are
     * dropped; for example dims [0, 120] are skipped.
     */
    private fun toPreviewBeans(model: GifSearchResult): List<GifPreviewBean> =
        model.results.mapNotNull { result ->
            val media = result.media.firstOrNull() ?: return@mapNotNull null
            val thumb = media.tinygif
            val dims = thumb.dims
            if (dims.size < 2 || dims[0] <= 0 || dims[1] <= 0) return@mapNotNull null
            GifPreviewBean(thumb.url, media.gif.url, dims[0], dims[1])
        }

    override fun onSuccessGif(model: GifSearchResult) {
        // A next value that cannot be parsed counts as 0, so "20" gives offset 20 while an empty
        // value ends paging.
        mNextPos = model.next.toIntOrNull() ?: 0
        mAdapter.setList(toPreviewBeans(model))
        // With no next offset, load-more is switched off right after the first page.
        if (mNextPos == 0) mAdapter.loadMoreModule.loadMoreEnd()
        if (datas.isEmpty()) {
            ToastUtils.showShort(requireContext(), "没有搜到相关的GIF")
        }
    }

    override fun onLoadMoreGif(model: GifSearchResult) {
        val more = toPreviewBeans(model)
        mNextPos = model.next.toIntOrNull() ?: 0
        // Paging ends when a page yields no usable items or when there is no next offset; the
        // items of that page are still added.
        if (more.isEmpty() || mNextPos == 0) {
            mAdapter.addData(more)
            mAdapter.loadMoreModule.loadMoreEnd()
        } else {
            mAdapter.addData(more)
            mAdapter.loadMoreModule.loadMoreComplete()
        }
    }

    override fun downLoadedFile(path: String) {
        val gifDrawable = path.decodeGif()
        // A null or recycled drawable counts as a decoding failure.
        if (gifDrawable != null && !gifDrawable.isRecycled) {
            mPresenter.extractGif(path, gifDrawable)
        } else {
            dismissLoading()
            ToastUtils.showShort(requireContext(), "GIF解析失败")
        }
    }

    override fun onExtractFrameSuccess(gifFrameList: ArrayList<String>, gifSpeed: Int) {
        dismissLoading()
        val intent = Intent(activity, GifPreviewActivity::class.java)
        intent.putStringArrayListExtra("extra_imgs_path", gifFrameList)
        // The speed handed to the editor is at least 20, so a GIF reporting 10 opens with 20.
        intent.putExtra("extra_gif_speed", max(gifSpeed, 20))
        intent.putExtra("extra_gif_reedit", true)
        activity?.startActivity(intent)
        dismissAllowingStateLoss()
    }

    override fun onExtractFrameProgress(progress: Int) {
    }

    override fun onExtractFrameFailure(msg: String) {
        dismissLoading()
        ToastUtils.showShort(requireContext(), msg)
    }

    override fun onSearchCipher(cipherBean: CipherBean?, isSuccess: Boolean) {
        if (isSuccess && cipherBean != null) {
            GiftActivity.launch(requireContext(), cipherBean)
            dismissAllowingStateLoss()
        } else {
            // When there is no match, or the lookup fails, the same text runs as a keyword search
            // from offset 0.
            mPresenter.queryGifLists(mSearchText, LIMIT, 0)
        }
    }

    override fun showLoading(message: String) {
        ProgressDialogUtil.showProgress(requireContext(), message)
    }

    override fun dismissLoading() {
        ProgressDialogUtil.dismiss()
    }

    override fun getCurActivity(): Activity = requireActivity()

    override fun onKeyBack() {
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mPresenter.detachView()
        // This cancels any GIF download still running in coroutineScope.
        job.cancel()
    }

    companion object {
        private const val LIMIT = 20
    }
}
