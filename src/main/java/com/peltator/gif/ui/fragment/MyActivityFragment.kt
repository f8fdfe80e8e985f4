/*
 * Shows a two-column grid of cipher items that a presenter loads page by page. The page index
 * lives in an atomic counter, which the load-more listener advances before each request and which
 * is stepped back when that request brings nothing. The presenter is attached in initView and
 * detached in onDestroy. onGetCipherList replaces the list for page 0 and appends for later pages.
 * Tapping an item not in use opens an editor for a result, and the returned item replaces the one
 * at the remembered position.
 */
package com.peltator.gif.ui.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.common.component.base.BaseFragment
import com.common.component.utils.ProgressDialogUtil
import com.gyf.barlibrary.ImmersionBar
import com.peltator.gif.R
import com.peltator.gif.bean.CipherBean
import com.peltator.gif.mvp.contract.CipherContract
import com.peltator.gif.mvp.presenter.CipherPresenter
import com.peltator.gif.ui.activity.SetCipherActivity
import com.peltator.gif.ui.adapter.MyActivityAdapter
import com.peltator.gif.ui.dialog.MyActivityGuideMaskDialog
import kotlinx.android.synthetic.main.my_fragment_template.*
import java.util.concurrent.atomic.AtomicInteger

class MyActivityFragment : BaseFragment(), CipherContract.View {

    private val mPresenter : CipherPresenter by lazy { CipherPresenter() }

    /**
     * Advanced by one per load-more before the request is sent, so an empty or null reply must
     * decrement it; otherwise the next load would skip a page.
     */
    private val mSkip = AtomicInteger(0)

    private lateinit var mAdapter: MyActivityAdapter

    override fun initView() {
        mPresenter.attachView(this)
        initRvTemplate()
        initRefreshLayout()
    }

    override fun lazyLoad() {
        mPresenter.getCipherList(mSkip.get(), 10)
    }

    private fun initRvTemplate() {
        rv_template.layoutManager = GridLayoutManager(context, 2)
        mAdapter = MyActivityAdapter(ArrayList())
        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mAdapter.getItem(position)
            // Items whose use flag is true cannot be edited, and a null flag counts as not in use.
            if (item.use != true) {
                // Remembered so onActivityResult knows which cell to overwrite, and request code
                // 256 links that result to this launch.
                mPosition = position
                SetCipherActivity.launchForResult(this, item, 256)
            }
        }
        rv_template.adapter = mAdapter
    }

    private var mPosition = -1
    override fun getLayoutId(): Int {
        return R.layout.my_fragment_template
    }

    override fun onSaveCipherDataSuccess(shareUrl: String) {

    }

    override fun onRandomCipher(cipher: String) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 256 && data != null) {
            val cipher = data.getParcelableExtra<CipherBean>("cipher")
            // The bounds check covers a list that was replaced or shortened while the editor was
            // open.
            if (cipher != null && mPosition >= 0 && mPosition < mAdapter.data.size) {
                mAdapter.data[mPosition] = cipher
                mAdapter.notifyItemChanged(mPosition)
            }
        }
    }

    override fun onGetCipherList(cipherList: MutableList<CipherBean>?) {
        if (!cipherList.isNullOrEmpty()) {
            if (mSkip.get() == 0) {
                mAdapter.setList(cipherList)
                refresh_layout.finishRefresh(true)
                // Point the guide mask at the first item's modify button
                rv_template.postDelayed({
                    // The delayed callback can run after the fragment's view is gone, so it
                    // returns early rather than touching detached views.
                    if (!isAdded || view == null) return@postDelayed
                    val getChildAt = rv_template.getChildAt(0)
                    val findViewById : View? = getChildAt?.findViewById(R.id.tv_modify)
                    val loc = IntArray(2)
                    // If the first cell or its button is not laid out, loc stays at (0, 0). The y
                    // value passed below subtracts the status bar height from the screen position.
                    findViewById?.getLocationOnScreen(loc)
                    MyActivityGuideMaskDialog.show(childFragmentManager, loc[0], loc[1] - ImmersionBar.getStatusBarHeight(requireActivity()))
                }, 300)
            } else {
                mAdapter.addData(cipherList)
                refresh_layout.finishLoadMore(true)
            }
        } else {
            if (mSkip.get() == 0) {
                refresh_layout.finishRefresh()
                mAdapter.setList(emptyList())
            } else {
                // An empty list ends paging with no more data. A null list is treated as a failed
                // load, so load-more can be retried for the same page.
                if (cipherList != null && cipherList.isEmpty()) {
                    mSkip.decrementAndGet()
                    refresh_layout.finishLoadMoreWithNoMoreData()
                } else {
                    mSkip.decrementAndGet()
                    refresh_layout.finishLoadMore(false)
                }
            }
        }
    }

    private fun initRefreshLayout() {
        // Pull-to-refresh is disabled, so page 0 is only requested by lazyLoad.
        refresh_layout.setEnableRefresh(false)
        refresh_layout.setOnLoadMoreListener {
            mPresenter.getCipherList(mSkip.incrementAndGet(), 10)
        }
    }

    override fun onCheckCipher(cipher: String, available: Boolean) {

    }

    override fun showLoading(message: String) {
        ProgressDialogUtil.showProgress(requireContext(), message)
    }

    override fun dismissLoading() {
        ProgressDialogUtil.dismiss()
    }

    override fun getCurActivity(): Activity? = activity

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    companion object {
        fun newInstance(): Fragment {
            return MyActivityFragment()
        }
    }
}
