/*
 * Shows a four-column grid of Feature items loaded through DiyFacePresenter, and acts as that
 * presenter's view. onCreate attaches the presenter and asks for the first 20 items at offset 0.
 * successFace replaces the list, and the adapter's load-more hook asks for further pages that
 * successMoreFace appends. Tapping an item passes it straight to the click listener, which is
 * lateinit and so must be set first. The tv_down button only dismisses the dialog.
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
import com.orhanobut.logger.Logger
import com.peltator.gif.R
import com.peltator.gif.diy.OnClickFaceListener
import com.peltator.gif.diy.OnFaceChangeListener
import com.peltator.gif.diy.adapter.DiyFaceAdapter
import com.peltator.gif.diy.bean.Feature
import com.peltator.gif.mvp.contract.DiyFaceContract
import com.peltator.gif.mvp.presenter.DiyFacePresenter
import com.xiaopo.flying.widget.SpaceItemDecoration

class DiyFaceDialog : BaseDialog(), DiyFaceContract.View {
    /**
     * Counts pages fetched by load-more; the first page skips it and uses offset 0 directly.
     */
    private var currentPage = 0

    //  网络请求presenter
    private val presenter: DiyFacePresenter by lazy { DiyFacePresenter() }

    //  face数据集合
    private var faceBeans = mutableListOf<Feature>()

    //  弹窗控件recyclerview
    private lateinit var FaceRv: RecyclerView

    //  adapter
    private val diyFaceAdapter: DiyFaceAdapter by lazy { DiyFaceAdapter(faceBeans) }

    private lateinit var clickFaceListener: OnClickFaceListener

    private lateinit var changeFaceListener: OnFaceChangeListener

    /**
     * Page size, and also the threshold that detects the last page.
     */
    private val PAGE_SIZE = 20

    //  当前选中的pos
    private var currentPos = -1

    override fun setUpLayoutId() = R.layout.dialog_diy_face

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        FaceRv = holder.getView(R.id.face_rv)
        val tvDown = holder.getView<TextView>(R.id.tv_down)

        FaceRv.layoutManager = GridLayoutManager(activity, 4)
        FaceRv.adapter = diyFaceAdapter
        FaceRv.addItemDecoration(SpaceItemDecoration(18))

        //  回调每个face
        diyFaceAdapter.setOnItemClickListener { adapter, view, position ->
            clickFaceListener.clickFace(faceBeans[position])
            currentPos = position
        }

        // ++currentPage makes the first load-more ask for 20 items at offset 20, then the next at
        // offset 40.
        diyFaceAdapter.loadMoreModule.setOnLoadMoreListener {
            //  加载更多face
            presenter.getMoreDiyFace(PAGE_SIZE, ++currentPage * PAGE_SIZE)
        }

        //  关闭dialog
        tvDown.setOnClickListener {
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        presenter.attachView(this)
        // Page size and offset are passed as literals that match PAGE_SIZE and the starting page.
        presenter.getDiyFace(20, 0)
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

    override fun successFace(face: List<Feature>) {
        // Clearing first keeps a repeated first-page result from duplicating items.
        faceBeans.clear()
        faceBeans.addAll(face)
        diyFaceAdapter.notifyDataSetChanged()
    }

    override fun successMoreFace(face: List<Feature>) {
        Logger.d(face)
        faceBeans.addAll(face)
        diyFaceAdapter.notifyDataSetChanged()
        // Fewer than 20 items, for example 7, means the last page and calls loadMoreEnd. A full
        // page calls loadMoreComplete so the next scroll can ask for more.
        if(face.size < PAGE_SIZE) {
            //  加载到最后一页，不需要再显示加载更多
            diyFaceAdapter.loadMoreModule.loadMoreEnd()
        }else {
            diyFaceAdapter.loadMoreModule.loadMoreComplete()
        }
    }

    override fun getCurActivity(): Activity? {
        return activity
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with the attachView call in onCreate.
        presenter.detachView()
    }

    //  设置face点击监听
    fun setOnClickFaceListener(clickFaceListener: OnClickFaceListener) : BaseDialog{
        // Returns the dialog so the setters can be chained.
        this.clickFaceListener = clickFaceListener
        return this
    }

    fun setOnChangeFaceListener(changeFaceListener: OnFaceChangeListener): DiyFaceDialog {
        this.changeFaceListener = changeFaceListener
        return this
    }

}
