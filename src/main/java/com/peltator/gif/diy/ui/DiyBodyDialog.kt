/*
 * Shows a four-column grid of Outline items that DiyBodyPresenter loads page by page, and acts as
 * that presenter's view. onCreate attaches the presenter and asks for the first page.
 * successBodies replaces the list and fires the load callback, while the adapter's load-more hook
 * asks for later pages that successMoreBody appends. Tapping an item reports it at once and
 * records its position. The tv_down button dismisses the dialog and reports the recorded item, if
 * there is one. All three listeners are lateinit, so they must be set through the chained setters
 * before their events fire.
 */
package com.peltator.gif.diy.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.peltator.gif.R
import com.peltator.gif.diy.OnBodyChangeListener
import com.peltator.gif.diy.OnClickBodyListener
import com.peltator.gif.diy.OnLoadBodySuccess
import com.peltator.gif.diy.adapter.DiyBodyAdapter
import com.peltator.gif.diy.bean.Outline
import com.peltator.gif.diy.cache.BodyBeanCache
import com.peltator.gif.mvp.contract.DiyBodyContract
import com.peltator.gif.mvp.presenter.DiyBodyPresenter
import com.xiaopo.flying.widget.SpaceItemDecoration

class DiyBodyDialog : BaseDialog(), DiyBodyContract.View {
    /**
     * Page counter used only for load-more offsets; the first request passes it as 0.
     */
    private var currentPage = 0

    //  网络请求presenter
    private val presenter: DiyBodyPresenter by lazy { DiyBodyPresenter() }

    //  body数据集合
    private var bodyBeans = mutableListOf<Outline>()

    //  弹窗控件recyclerview
    private lateinit var bodyRv: RecyclerView

    //  adapter
    private val diyBodyAdapter: DiyBodyAdapter by lazy { DiyBodyAdapter(bodyBeans) }

    private lateinit var clickBodyListener: OnClickBodyListener

    private lateinit var onLoadBodySuccess: OnLoadBodySuccess

    private lateinit var changeBodyListener: OnBodyChangeListener

    /**
     * Items per page, and also the threshold that detects the last page.
     */
    private val PAGE_SIZE = 20

    //  当前选中的pos
    private var currentPos = -1

    override fun setUpLayoutId() = R.layout.dialog_diy_body

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        bodyRv = holder.getView(R.id.body_rv)
        val tvDown = holder.getView<TextView>(R.id.tv_down)

        bodyRv.layoutManager = GridLayoutManager(activity, 4)
        bodyRv.adapter = diyBodyAdapter
        bodyRv.addItemDecoration(SpaceItemDecoration(18))

        //  回调每个body
        diyBodyAdapter.setOnItemClickListener { adapter, view, position ->
            clickBodyListener.clickBody(bodyBeans[position])
            // Saved so the tv_down button can report this item; currentPos stays -1 until the
            // first tap.
            currentPos = position
        }

        // The pre-increment makes the first load-more ask for 20 items at offset 20, and the next
        // one at offset 40.
        diyBodyAdapter.loadMoreModule.setOnLoadMoreListener {
            //  加载更多body
            presenter.getMoreBody(PAGE_SIZE, ++currentPage * PAGE_SIZE)
        }

        //  关闭dialog
        tvDown.setOnClickListener {
            // The dialog is dismissed before the check, so tv_down always closes it, even when
            // nothing was chosen.
            dismiss()
            //  没有选中，则不回调
            if(currentPos == -1){
                return@setOnClickListener
            }
            //  回调确定选中的body
            changeBodyListener.changeBody(bodyBeans[currentPos])
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Attached before the first request and detached again in onDestroyView.
        presenter.attachView(this)
        //  首次获取body
        presenter.getDiyBody(PAGE_SIZE, currentPage)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        
    }

    override fun onKeyBack() {
        dismiss()
    }

    override fun showLoading(message: String) {
    }

    override fun dismissLoading() {
    }

    override fun failure() {
        
    }

    override fun successBodies(body: List<Outline>) {
        // Replacing rather than appending keeps a repeated first-page result from duplicating
        // items.
        bodyBeans.clear()
        bodyBeans.addAll(body)
        // Only the newly received items are handed to the cache.
        BodyBeanCache.putListCache(body)
        diyBodyAdapter.notifyDataSetChanged()
        //  首次加载body回调
        onLoadBodySuccess.loadBodySuccess()
    }

    override fun successMoreBody(body: List<Outline>) {
        bodyBeans.addAll(body)
        BodyBeanCache.putListCache(body)
        diyBodyAdapter.notifyDataSetChanged()
        // A short page marks the end. For example, 12 items against PAGE_SIZE 20 calls
        // loadMoreEnd, while a full page of 20 calls loadMoreComplete so scrolling can ask for
        // more.
        if(body.size < PAGE_SIZE){
            //  加载到最后一页，不需要再显示加载更多
            diyBodyAdapter.loadMoreModule.loadMoreEnd()
        }else{
            //  需要继续加载
            diyBodyAdapter.loadMoreModule.loadMoreComplete()
        }
    }

    override fun getCurActivity(): Activity? = activity

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
    }

    //  设置body点击监听
    fun setOnClickBodyListener(listener: OnClickBodyListener) : DiyBodyDialog{
        // Returns the dialog so the setters can be chained before it is shown.
        this.clickBodyListener = listener
        return this
    }

    //  设置body加载的监听
    fun setOnLoadBodyListener(listener: OnLoadBodySuccess) : DiyBodyDialog{
        this.onLoadBodySuccess = listener
        return this
    }
    
    fun setOnChangeBodyListener(changeBodyListener: OnBodyChangeListener): DiyBodyDialog {
        this.changeBodyListener = changeBodyListener
        return this
    }

}
