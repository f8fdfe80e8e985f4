/*
 * Shows a paged list of GIF effects and handles per-item like, dislike, share and edit actions.
 * lazyLoad requests the first page from the presenter. loadDataSuccess replaces the list, and each
 * load-more request appends to it through loadMoreDataSuccess. Like and dislike change the item in
 * memory, redraw the list, then report the new state to the presenter. Editing shows a loading
 * dialog and passes the item's origin to the presenter. A path arriving through downLoadedFile is
 * decoded, its frames are extracted, and the frame list opens GifPreviewActivity.
 */
package com.peltator.gif.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.util.ViewPreloadSizeProvider
import com.common.component.base.BaseFragment
import com.common.component.utils.ProgressDialogUtil
import com.common.component.utils.ShareHelper
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.DynamicEffectBean
import com.peltator.gif.ext.decodeGif
import com.peltator.gif.mvp.contract.DynamicEffectContract
import com.peltator.gif.mvp.presenter.DynamicEffectPresenter
import com.peltator.gif.ui.activity.GifPreviewActivity
import com.peltator.gif.ui.adapter.DynamicEffectAdapter
import com.peltator.gif.ui.adapter.MyLinerLayoutManage

import kotlinx.android.synthetic.main.fragment_dynamic_effect.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import pl.droidsonroids.gif.GifDrawable

import kotlin.math.max

class DynamicEffectFragment : BaseFragment(), DynamicEffectContract.View {

    private var gifDrawable : GifDrawable ?= null

    /**
     * Counts load-more pages; each load-more request uses offset pageNum * limit.
     */
    private var pageNum = 0;
    /**
     * Offset used only for the first-page request in lazyLoad.
     */
    private var skip = 0;

    private var datas = arrayListOf<DynamicEffectBean>()
    /**
     * The adapter is built on this same list instance, so the in-place clear, addAll and field
     * changes below are what it shows after a notify call.
     */
    private val mAdapter = DynamicEffectAdapter(datas)

    /**
     * Attached in initView and detached in onDestroy, so presenter callbacks reach this view only
     * between those two points.
     */
    private val mPresenter : DynamicEffectPresenter by lazy { DynamicEffectPresenter() }

    override fun getLayoutId() = R.layout.fragment_dynamic_effect

    override fun initView() {
        mPresenter.attachView(this)

        val manage = MyLinerLayoutManage(activity, RecyclerView.VERTICAL, false)
        manage.setInitialPrefetchItemCount(5)
        recyclerView.layoutManager = manage
        recyclerView.adapter = mAdapter
        swipeRefresh.setRefreshHeader(ClassicsHeader(activity))
        swipeRefresh.setRefreshFooter(ClassicsFooter(activity))

        initListener()
    }


    /**
     * 监听器
     */
    @SuppressLint("NotifyDataSetChanged")
    fun initListener() {

        // Only these registered child ids trigger the item-child click listener below.
        mAdapter.addChildClickViewIds(
            R.id.iv_edit,
            R.id.iv_like,
            R.id.iv_dislike,
            R.id.iv_share,
        )

        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_edit -> {
                    goPreviewPage(position)
                }
                R.id.iv_like -> {
                    likeGif(position, view)
                }
                R.id.iv_dislike -> {
                    dislikeGif(position)
                }
                R.id.iv_share -> {
                    shareGif(position)
                }
            }
        }

        swipeRefresh.setOnLoadMoreListener {
            // The counter is bumped before the request, so with limit 10 the first load-more asks
            // for offset 10 and the second for offset 20.
            pageNum ++;
            mPresenter.loadMoreDynamicEffects(pageNum * limit, limit, GifApplication.commonService.openId)
        }
    }

    private fun shareGif(position: Int) {
        // Shares the item's share_url as plain text content.
        ShareHelper.getBuilder()
            .from(activity)
            .setFileType("text/plain")
            .to(12)
            .setContentDesc(datas[position].share_url)
            .launch(256)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun dislikeGif(position: Int) {
        // Like and dislike exclude each other: setting dislike on a liked item also clears its
        // like and lowers the like count. For example, like=5, is_like=true, unlike=2 becomes
        // is_like=false, like=4, is_unlike=true, unlike=3.
        datas[position].is_unlike = !datas[position].is_unlike
        if (datas[position].is_like) {
            datas[position].is_like = !datas[position].is_like
            datas[position].like = datas[position].like - 1
        }
        if (datas[position].is_unlike) {
            datas[position].unlike = datas[position].unlike + 1
        } else {
            datas[position].unlike = datas[position].unlike - 1
        }

        mAdapter.notifyDataSetChanged()

        // The request is sent after the local change and carries the new dislike state, not the
        // old one.
        postunLikeGif(datas[position]._id, datas[position].is_unlike)
    }

    private fun postunLikeGif(id: String, isLike: Boolean) {
        // Here the flag is the new dislike state: true posts a dislike, false cancels it.
        if (isLike) {
            // 点踩
            mPresenter.unlikeGif(id, GifApplication.commonService.openId)
        } else {
            // 取消点踩
            mPresenter.cancelUnlikeGif(id, GifApplication.commonService.openId)
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    private fun likeGif(position: Int, view: View) {
        // Mirrors dislikeGif with the roles swapped, so liking a disliked item first removes the
        // dislike and lowers its count by one.
        datas[position].is_like = !datas[position].is_like
        if (datas[position].is_unlike) {
            datas[position].is_unlike = !datas[position].is_unlike
            datas[position].unlike = datas[position].unlike - 1
        }
        if (datas[position].is_like) {
            datas[position].like = datas[position].like + 1
        } else {
            datas[position].like = datas[position].like - 1
        }

        mAdapter.notifyDataSetChanged()

        postLikeGif(datas[position]._id, datas[position].is_like)
    }

    private fun postLikeGif(id: String, isLike: Boolean) {
        if (isLike) {
            // 点赞
            mPresenter.likeGif(id, GifApplication.commonService.openId)
        } else {
            // 取消点赞
            mPresenter.cancelLikeGif(id, GifApplication.commonService.openId)
        }
    }

    private fun goPreviewPage(position: Int) {
        showLoading("")
        // The loading dialog is shown before the coroutine starts. The origin is read only while
        // the fragment still has an activity.
        coroutineScope.launch {
            activity?.let {
                val origin = datas[position].origin
                mPresenter.goEditPage(it, origin)
            }
        }
    }

    /**
     * Properties are initialised at construction, so this scope exists before any click can reach
     * goPreviewPage. Cancelling the job in onDestroy cancels coroutines still running in it.
     */
    private val job = Job()
    private val coroutineScope = CoroutineScope(job)
    private var limit = 10

    @SuppressLint("NotifyDataSetChanged")
    override fun lazyLoad() {
        mPresenter.loadDynamicEffects(skip, limit, GifApplication.commonService.openId)
    }

    override fun loadDataSuccess(effects: List<DynamicEffectBean>) {
        // A fresh first page replaces everything already shown, then ends the pull-to-refresh
        // state.
        swipeRefresh.finishRefresh()
        datas.clear()
        datas.addAll(effects)
        preLoadGif()
        mAdapter.notifyDataSetChanged()
    }

    override fun loadMoreDataSuccess(effects: List<DynamicEffectBean>) {
        // Ends the footer's load-more state and appends the page to the existing items.
        swipeRefresh.finishLoadMore()
        swipeRefresh.closeHeaderOrFooter()
        Log.e("refresh", "finishLoadMore")
        datas.addAll(effects)
        preLoadGif()
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Attaches a Glide preloader that fetches each item's origin URL before its row scrolls into
     * view. Because the preloader is created with a maximum of 1, it looks one item ahead.
     */
    private fun preLoadGif() {
        val preLoadModelProvider = object : ListPreloader.PreloadModelProvider<String> {
            override fun getPreloadItems(position: Int): MutableList<String> {
                // Returns a one-element list holding the origin at the given position, taken from
                // a fresh mapping of the whole list.
                return (datas.map { it.origin } as MutableList<String>).subList(position, position + 1)
            }

            override fun getPreloadRequestBuilder(item: String): RequestBuilder<*> {
                return Glide.with(recyclerView).load(item)
            }

        }
        val sizeProvider: ViewPreloadSizeProvider<String> = ViewPreloadSizeProvider()

        // 2、创建预加载的类
        val preloader: RecyclerViewPreloader<String> = RecyclerViewPreloader(
            Glide.with(recyclerView),
            preLoadModelProvider,
            sizeProvider,
            1
        )

        // 3、这一步才是把 RecyclerView 与 RecyclerViewPreloader 关联起来
        recyclerView.addOnScrollListener(preloader)
    }

    override fun downLoadedFile(path : String) {
        // Starts frame extraction for the downloaded file at the given path.
        decodeGif(path)
    }
    override fun onExtractFrameProgress(progress: Int) {
    }

    override fun onExtractFrameSuccess(gifFrameList: ArrayList<String>, gifSpeed: Int) {
        dismissLoading()
        val intent = Intent(activity, GifPreviewActivity::class.java)
        intent.putStringArrayListExtra("extra_imgs_path", gifFrameList)
        // The delay is passed through getSpeed, so the preview never receives a value below its
        // floor.
        intent.putExtra("extra_gif_speed", getSpeed(gifSpeed));
        intent.putExtra("extra_gif_reedit", true)
        activity?.startActivity(intent)
    }

    override fun onExtractFrameFailure(msg: String) {
        dismissLoading()
    }

    override fun showLoading(message: String) {
        ProgressDialogUtil.showProgress(requireContext(), message)
    }

    override fun dismissLoading() {
        ProgressDialogUtil.dismiss()
    }

    override fun getCurActivity(): Activity? {
        return activity
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        job.cancel()
    }

    /**
     * Extraction proceeds only when decoding gives a drawable that is not recycled. Otherwise the
     * loading dialog is dismissed and the flow stops there.
     */
    private fun decodeGif(path: String){
        gifDrawable = path.decodeGif()
        if (gifDrawable != null && !gifDrawable!!.isRecycled()) {
            val string = getString(R.string.text_gif_converting)
            showLoading(string)
            mPresenter.extractGif(path, gifDrawable!!)
        } else {
            dismissLoading()
        }
    }

    /**
     * For example, a gifSpeed of 10 is raised to 20, while 60 stays 60.
     */
    private fun getSpeed(gifSpeed : Int): Int {
        // frame delay never goes below 20
        return max(gifSpeed, 20);
    }
}
