/*
 * Shows filter thumbnails for the image at path. One shared GPUImage renders a downscaled copy of
 * that image with each item's filter. The first bind creates the GPUImage and the bitmap, and
 * every later bind reuses them, switching the shared filter just before rendering. Setting
 * selectPosition re-renders the old and new rows in place through getViewByPosition. The chosen
 * row gets a red 2dp border and selected text, and items past position 2 show a lock for users who
 * are not VIP.
 */
package com.peltator.gif.ui.adapter

import am.widget.shapeimageview.ShapeImageView
import android.graphics.Bitmap
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.utils.GlideUtils
import com.common.component.utils.MyBitmapFactory
import com.common.component.utils.UiUtils
import com.luck.picture.lib.tools.UIUtil
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.utils.GPUImageFilterTools
import jp.co.cyberagent.android.gpuimage.GPUImage

class FiltersAdapter(
    val path: String, selectIndex: Int,
    gpuFilter: MutableList<GPUImageFilterTools.FilterItem>
) : BaseQuickAdapter<GPUImageFilterTools.FilterItem, BaseViewHolder>(R.layout.item_filters, gpuFilter) {

    /**
     * Stays null if decoding fails. In that case no thumbnail is rendered, but borders and names
     * are still set.
     */
    private var bitmap: Bitmap? = null
    /**
     * Set up in convert, so selectPosition must not be assigned before the first bind. Its setter
     * reads this lateinit property, which throws UninitializedPropertyAccessException while unset.
     */
    private lateinit var gpuImage: GPUImage

    // Moves the selection highlight from the old item to the new one
    var selectPosition: Int = selectIndex
        set(value) {
            // Until the field is assigned, selectPosition still returns the old value, so this
            // half clears the old row. getViewByPosition returns null for a row that is not laid
            // out, and that view step is then skipped.
            getViewByPosition(selectPosition, R.id.tv_filter_name)?.let {
                it.isSelected = false
            }
            getViewByPosition(selectPosition, R.id.gpu_filter)?.let {
                it.isSelected = false
            }

            gpuImage.setFilter(
                GPUImageFilterTools.createFilterForType(
                    context,
                    getItem(selectPosition).filterType
                )
            )

            (getViewByPosition(
                selectPosition,
                R.id.gpu_filter
            ) as? ShapeImageView)?.let {
                it.borderWidth = 0
                it.borderColor = ContextCompat.getColor(context, R.color.transparent)
                bitmap?.let { _ ->
                    GlideUtils.loadImage(context, gpuImage.bitmapWithFilterApplied, it)
                }
            }

            // From here selectPosition returns the new value, so the same steps now highlight the
            // new row with the border that convert gives a selected item.
            field = value
            getViewByPosition(value, R.id.tv_filter_name)?.let {
                it.isSelected = true
            }

            getViewByPosition(selectPosition, R.id.gpu_filter)?.let {
                it.isSelected = true
            }

            gpuImage.setFilter(
                GPUImageFilterTools.createFilterForType(
                    context,
                    getItem(selectPosition).filterType
                )
            )

            (getViewByPosition(
                selectPosition,
                R.id.gpu_filter
            ) as? ShapeImageView)?.let {
                it.borderWidth = UiUtils.dp2px(context, 2)
                it.borderColor = ContextCompat.getColor(context, R.color.main_color_red)
                bitmap?.let { _ ->
                    GlideUtils.loadImage(context, gpuImage.bitmapWithFilterApplied, it)
                }
            }
        }

    override fun convert(helper: BaseViewHolder, item: GPUImageFilterTools.FilterItem) {
        // While this flag is set, RecyclerView does not reuse the holder for another position.
        helper.setIsRecyclable(false)

        // One-time setup: later binds reuse the same GPUImage and source bitmap.
        if (!::gpuImage.isInitialized) {
            gpuImage = GPUImage(context)
            if (bitmap == null) {
                // Requested at one fifth of screen width in both dimensions, for example 216 by
                // 216 on a 1080px-wide screen.
                bitmap = MyBitmapFactory.decodeFile(
                    path,
                    UIUtil.getScreenWidth(context) / 5,
                    UIUtil.getScreenWidth(context) / 5
                )
            }

            bitmap?.let {
                gpuImage.setImage(it)
            }
        }
        //gpu
        val gpu_filter = helper.getView<ShapeImageView>(R.id.gpu_filter)
        gpu_filter.isSelected = helper.adapterPosition == selectPosition
        // The shared filter is replaced on every bind, so bitmapWithFilterApplied must be read
        // right after, before another bind or the setter switches it again.
        gpuImage.setFilter(GPUImageFilterTools.createFilterForType(context, item.filterType))
        if (gpu_filter.isSelected) {
            gpu_filter.borderWidth = UiUtils.dp2px(context, 2)//嵌套边框宽
            gpu_filter.borderColor = ContextCompat.getColor(context, R.color.main_color_red)//嵌套边框颜色
            if (bitmap != null) {
                GlideUtils.loadImage(context, gpuImage.bitmapWithFilterApplied, gpu_filter)
            }
        } else {
            gpu_filter.borderWidth = 0
            gpu_filter.borderColor = ContextCompat.getColor(context, R.color.transparent)
            if (bitmap != null) {
                GlideUtils.loadImage(context, gpuImage.bitmapWithFilterApplied, gpu_filter)
            }
        }
        val tv_filter_name = helper.getView<TextView>(R.id.tv_filter_name)
        tv_filter_name.text = item.name
        tv_filter_name.isSelected = helper.adapterPosition == selectPosition
        //1-3之后的普通滤镜只有会员才可以使用
        if (helper.adapterPosition > 2 && !GifApplication.commonService.isVip) {
            // Positions 0, 1 and 2 never show the lock. VIP status is read fresh on each bind.
            helper.setVisible(R.id.ic_filter_lock, true)
        } else {
            helper.setVisible(R.id.ic_filter_lock, false)
        }
    }

    /**
     * Derived from the filter type's hash, so items with equal filterType share an id.
     */
    override fun getItemId(position: Int): Long {
        return data[position].filterType.hashCode().toLong()
    }

    override fun getItem(position: Int): GPUImageFilterTools.FilterItem {
        return data[position]
    }
}
