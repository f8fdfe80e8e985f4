/*
 * Binds saved brand marks that are either text or an image URL, both stored in brandContent and
 * told apart by isText. The selected position gets a red border, and a single delete mode shared
 * by every row shows or hides each row's delete icon.
 */
package com.peltator.gif.ui.adapter

import am.widget.shapeimageview.ShapeImageView

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.utils.GlideUtils
import com.peltator.gif.R
import com.peltator.gif.db.BrandBean

class BrandAdapter(data: MutableList<BrandBean>) :
    BaseQuickAdapter<BrandBean, BaseViewHolder>(R.layout.item_brand, data) {

    /**
     * -1 means no selection; every assignment redraws the whole list, even when the value is
     * unchanged.
     */
    var selectPosition: Int = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private var deleteMode: Boolean = false


    /**
     * 切换删除模式
     * @return 是否处于删除模式
     */
    fun toggleDeleteMode(): Boolean {
        deleteMode = !deleteMode
        notifyDataSetChanged()
        return deleteMode
    }

    /**
     * Clears the flag without notifying, so rows already on screen keep their delete icons until
     * the next redraw.
     */
    fun resetEditMode() {
        this.deleteMode = false
    }

    override fun convert(holder: BaseViewHolder, item: BrandBean) {
        val ivBrand = holder.getView<ShapeImageView>(R.id.iv_brand)
        val tvBrand = holder.getView<TextView>(R.id.tv_brand)

        holder.setVisible(R.id.iv_delete, deleteMode)

        if (item.isText) {
            tvBrand.visibility = View.VISIBLE
            tvBrand.text = item.brandContent
            // Clears any image a reused holder loaded for an earlier image brand.
            ivBrand.setImageBitmap(null)
        } else {
            tvBrand.visibility = View.GONE
            tvBrand.text = ""
            GlideUtils.loadImage(context, item.brandContent, ivBrand)
        }
        if (holder.adapterPosition == selectPosition) {
            ivBrand.setBorderColor(ContextCompat.getColor(context, R.color.main_color_red))
        } else {
            ivBrand.setBorderColor(ContextCompat.getColor(context, R.color.white))
        }
    }
}
