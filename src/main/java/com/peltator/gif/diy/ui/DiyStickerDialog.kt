/*
 * Shows a grid of stickers loaded by the presenter and passes the one the user taps to a listener.
 * On creation the dialog attaches itself to DiyStickerPresenter and asks for the sticker list. A
 * successful result is flattened into stickerBeans, which the adapter set up in convertView
 * displays. The presenter is detached when the view is destroyed.
 */
package com.peltator.gif.diy.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.common.component.base.BaseDialog
import com.common.component.base.IBaseView
import com.common.component.base.ViewHolder
import com.peltator.gif.R
import com.peltator.gif.bean.StickerDetailBean
import com.peltator.gif.bean.StickerResourceBean
import com.peltator.gif.diy.OnClickStickerListener
import com.peltator.gif.diy.adapter.DiyStickerAdapter
import com.peltator.gif.mvp.contract.DiyStickerContract
import com.peltator.gif.mvp.presenter.DiyStickerPresenter
import com.xiaopo.flying.widget.SpaceItemDecoration

class DiyStickerDialog : BaseDialog(), DiyStickerContract.View {


    private val presenter by lazy {
        DiyStickerPresenter()
    }

    private val stickerBeans: MutableList<StickerDetailBean> = mutableListOf()
    /**
     * Set only through setOnClickStickerListener, and because it is lateinit, tapping an item
     * before that throws.
     */
    private lateinit var clickStickerListener: OnClickStickerListener
    private lateinit var bodyRv: RecyclerView
    private val diyStickerAdapter by lazy {
        DiyStickerAdapter(stickerBeans)
    }

    override fun dismissLoading() {

    }

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        bodyRv = holder.getView(R.id.body_rv)
        val tvDown = holder.getView<TextView>(R.id.tv_down)
        bodyRv.layoutManager = GridLayoutManager(activity, 4)
        bodyRv.adapter = diyStickerAdapter
        bodyRv.addItemDecoration(SpaceItemDecoration(18))
        // The click position indexes stickerBeans directly, so the adapter's item order must match
        // that list.
        diyStickerAdapter.setOnItemClickListener { adapter, view, i ->
            clickStickerListener.clickSticker(stickerBeans[i])
        }
        tvDown.setOnClickListener {
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.attachView(this)
        // This request comes right after attachView so that the presenter's result callbacks have
        // a view to report to.
        presenter.getStickerList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    override fun onKeyBack() {
        dismiss()
    }

    override fun onGetStickerListFailure() {
    }

    override fun showLoading(message: String) {

    }

    override fun onGetStickerListSuccess(stickerList: List<StickerResourceBean>) {
        val tag = combineStickers(stickerList)
        // This appends rather than replaces, so each successful result adds its stickers after any
        // already shown.
        stickerBeans.addAll(tag)
        diyStickerAdapter.notifyDataSetChanged()
    }

    /**
     * Input order is kept: resources of types 0, 1 and 0 holding 3, 2 and 1 stickers give a list
     * of 4, first the three from the first resource and then the one from the third.
     */
    private fun combineStickers(data: List<StickerResourceBean>): ArrayList<StickerDetailBean> {
        val tag = arrayListOf<StickerDetailBean>()
        for (bean in data) {
            // only resources of type 0 are collected
            when (bean.type) {
                0 -> {
                    tag.addAll(bean.list)
                }

            }
        }
        return tag
    }

    override fun getCurActivity(): Activity {
        return activity as Activity
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_diy_body
    }

    /**
     * Returns the dialog itself so the listener can be set inline while the dialog is being built.
     */
    fun setOnClickStickerListener(clickStickerListener: OnClickStickerListener): BaseDialog = this.apply {
        this.clickStickerListener = clickStickerListener
    }

}
