/*
 * Binds PriceBean rows with a single selected row. Changing selectedPosition redraws the list, and
 * each bound row marks itself selected and shows its savings label only when its position matches.
 * getSelectedPrice reads back the chosen bean.
 */
package com.peltator.user.purchase

import android.graphics.Paint
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralledor.pay.sign.PriceBean
import com.peltator.user.R

class PriceAdapter(data: MutableList<PriceBean>) : BaseQuickAdapter<PriceBean, BaseViewHolder>(R.layout.item_price, data) {
    var selectedPosition: Int = 0
        set(value) {
            // Redraws only on a real change, so setting the same index twice does nothing.
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    override fun convert(holder: BaseViewHolder, item: PriceBean) {
        run {
            holder.itemView.isSelected = (selectedPosition == holder.adapterPosition)
            holder.getView<TextView>(R.id.tv_original_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            holder.getView<TextView>(R.id.tv_original_price).text = item.origin_price
            // Prices that cannot be parsed count as 0, and the difference is truncated: "9.9"
            // minus "6.5" gives 3.
            holder.getView<TextView>(R.id.tv_reduce_price).text = holder.getView<TextView>(R.id.tv_reduce_price).context.getString(R.string.save_money_tv, ((item.origin_price.toFloatOrNull() ?: 0f) - (item.price.toFloatOrNull() ?: 0f)).toInt())
            holder.getView<TextView>(R.id.tv_reduce_price).visibility = if (selectedPosition == holder.adapterPosition) View.VISIBLE else View.GONE
            holder.setText(R.id.tv_sale_price, item.price)
            holder.setText(R.id.tv_desc, item.type)
        }
    }

    /**
     * Returns null when the list is empty or selectedPosition falls outside it.
     */
    fun getSelectedPrice() = data.getOrNull(selectedPosition)
}
