/*
 * Renders each text style preset as a preview of its sample text in a StrokeTextView. Each bind
 * applies the preset's fill color, stroke color and width, shadow color and shadow offset. Every
 * value comes straight from the item, so each bind overwrites the style of the reused view.
 */
package com.peltator.gif.ui.adapter

import android.text.Editable
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.peltator.gif.R
import com.peltator.gif.bean.TextStickerTemplate
import com.peltator.gif.widget.StrokeTextView

class TextTemplateAdapter(data: MutableList<TextStickerTemplate>) :
    BaseQuickAdapter<TextStickerTemplate, BaseViewHolder>(R.layout.item_text_template, data) {

    override fun convert(helper: BaseViewHolder, item: TextStickerTemplate) {
        val textView = helper.getView<StrokeTextView>(R.id.textView)

        textView.text = Editable.Factory.getInstance().newEditable(item.text)
        textView.setLocalTextColor(item.textColor)
        textView.strokeColor = item.strokeColor
        textView.strokeWidth = item.strokeWidth

        // 阴影描边
        textView.setShadowColor(item.shadowColor)
        textView.setShadowOffset(item.shadowOffset.toFloat())
    }
}
