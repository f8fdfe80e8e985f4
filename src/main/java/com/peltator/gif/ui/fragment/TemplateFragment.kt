/*
 * Shows a two-column staggered grid of templates that TemplatePresenter loads in batches of 10,
 * with load-more but no pull-to-refresh. lazyLoad asks for the first batch unless GOOGLE_MARKET is
 * set, and each load-more asks for the next one. onGetTemplateList uses the shared mSkip counter
 * to decide whether to replace or append items and how to end the loading state. With the
 * children-activity flag, a fixed cid is sent, the title changes and clicks are logged as an
 * event.
 */
package com.peltator.gif.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.common.component.base.BaseFragment
import com.common.component.umeng.UmengEvent
import com.common.component.utils.ProgressDialogUtil
import com.peltator.gif.BuildConfig
import com.peltator.gif.R
import com.peltator.gif.bean.TemplateBean
import com.peltator.gif.ext.makeCoverShareElement
import com.peltator.gif.mvp.contract.TemplateContract
import com.peltator.gif.mvp.presenter.TemplatePresenter
import com.peltator.gif.ui.activity.TemplatePreviewActivity
import com.peltator.gif.ui.adapter.TemplateAdapter
import kotlinx.android.synthetic.main.fragment_template.*
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

class TemplateFragment : BaseFragment(), TemplateContract.View {

    companion object {
        const val FROM_CHILDREN_ACTIVITY = "fromChildrenActivity"

        /**
         * The flag lives in the arguments Bundle so that it is still there when the fragment is
         * re-created. initView reads it back.
         */
        fun newInstance(fromChildrenActivity: Boolean): TemplateFragment {
            val fragment = TemplateFragment()
            val args = Bundle()
            args.putBoolean(FROM_CHILDREN_ACTIVITY, fromChildrenActivity)
            fragment.arguments = args
            return fragment
        }
    }

    private val mPresenter by lazy { TemplatePresenter() }
    private lateinit var mTemplateAdapter: TemplateAdapter
    /**
     * The counter is sent as the first argument of getTemplateList. It is 0 for the first load,
     * each load-more adds one, and an empty or null load-more result takes it back by one.
     */
    private val mSkip = AtomicInteger(0)
    private var cid = ""
    private var fromChildrenActivity = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_template
    }

    override fun initView() {
        mPresenter.attachView(this)
        initRvTemplate()
        initRefreshLayout()
        // Missing arguments default to false, which gives the plain template list.
        fromChildrenActivity = arguments?.getBoolean(FROM_CHILDREN_ACTIVITY) ?: false
        if (fromChildrenActivity) {
            setFromChildrenActivity()
        }
    }

    override fun lazyLoad() {
        if (!BuildConfig.GOOGLE_MARKET) {
            mPresenter.getTemplateList(mSkip.get(), 10, cid)
        }
    }

    private fun initRvTemplate() {
        rv_template.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mTemplateAdapter = TemplateAdapter(ArrayList<TemplateBean>())
        // Opens the preview with the clicked item's title, description, base and sticker info and
        // the flag. options stays null when the fragment has no activity.
        mTemplateAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mTemplateAdapter.getItem(position)
            val options = activity?.let { it.makeCoverShareElement(view.findViewById<View>(R.id.siv_cover)!!) }
            TemplatePreviewActivity.launch(mTemplateAdapter.context, item.title, item.desc,
                item.getBaseInfo(), item.getStickerInfo(), fromChildrenActivity, options)
            if (fromChildrenActivity) {
                UmengEvent.onEvent("activity_page_61_model_click")
            }
        }
        rv_template.adapter = mTemplateAdapter
    }

    private fun initRefreshLayout() {
        // Pulling down does nothing, so the list is replaced only by the first load, when the
        // counter is 0.
        refresh_layout.setEnableRefresh(false)
        refresh_layout.setOnLoadMoreListener {
            // The counter is incremented before the request, so after the first batch the call
            // sends 1.
            mPresenter.getTemplateList(mSkip.incrementAndGet(), 10, cid)
        }
    }

    /**
     * 切换为活动模板
     */
    private fun setFromChildrenActivity() {
        cid = "628da4028e175331e83a02f3"
        tv_title.gravity = Gravity.CENTER
        tv_title.text = "活动模板"
    }

    override fun onGetTemplateList(templateList: List<TemplateBean>?) {
        if (templateList.isNullOrEmpty()) {
            if (mSkip.get() == 0) {
                refresh_layout.finishRefresh()
                mTemplateAdapter.setList(emptyList())
            } else {
                // An empty list marks the end: the counter goes back and load-more reports no more
                // data. A null list ends load-more as failed, and because the counter was also
                // taken back, the next load-more asks for the same batch again.
                if (templateList?.isEmpty() == true) {
                    mSkip.decrementAndGet()
                    refresh_layout.finishLoadMoreWithNoMoreData()
                } else {
                    mSkip.decrementAndGet()
                    refresh_layout.finishLoadMore(false)
                }
            }
        } else {
            // Counter 0 replaces the list. Any other value appends, so counter 2 adds the third
            // batch after the first two.
            if (mSkip.get() == 0) {
                mTemplateAdapter.setList(templateList)
                refresh_layout.finishRefresh(true)
            } else {
                mTemplateAdapter.addData(templateList)
                refresh_layout.finishLoadMore(true)
            }
        }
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
        // Releases the view attached to the presenter in initView.
        mPresenter.detachView()
    }
}
