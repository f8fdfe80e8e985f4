/*
 * Keeps a numbered multi-selection of photos and, on feedBack, expands it to totalNum paths for
 * TemplateCutActivity. handleClicked routes each click to addNum or sumNum. Together these keep
 * curNum equal to the size of selectedItems and each item's num equal to its 1-based position in
 * that list. feedBack then repeats the chosen paths to fill totalNum slots and starts the cut
 * screen.
 */
package com.peltator.gif.controller

import android.content.Context
import android.content.Intent
import android.util.Log
import com.common.component.utils.ToastUtils
import com.peltator.gif.R
import com.peltator.gif.bean.AlbumItem
import com.peltator.gif.bean.TemplateTransportBean
import com.peltator.gif.ui.activity.TemplateAlbumActivity
import com.peltator.gif.ui.activity.TemplateCutActivity

class AlbumPhotoController(
    val context: Context,
    var curNum: Int,
    private val totalNum: Int,
    private val listNum: Int,
    private val materialInfo: TemplateTransportBean
) : AlbumController {
    var selectedItems = arrayListOf<AlbumItem>()

    private fun addNum(positionItem: AlbumItem) {

        // Once totalNum items are chosen, a further pick is refused: isSelect is inverted back and
        // a toast reports the limit, while num and the list stay untouched.
        if (curNum + 1 > totalNum) {
            positionItem.isSelect = !positionItem.isSelect
            ToastUtils.showShort(context, "超出最大限制")
            return
        }
        curNum += 1
        positionItem.num = curNum
        selectedItems.add(positionItem)

    }

    private fun sumNum(positionItem: AlbumItem) {
        positionItem.num = 0
        // Renumbering starts just after the removed item. Example: A=1, B=2, C=3; removing B gives
        // current 2, so C becomes 2 and curNum becomes 2.
        var current = selectedItems.indexOf(positionItem) + 1

        // Shift the numbers of the items selected after the removed one
        for (i in current until selectedItems.size) {
            val item = selectedItems[i]
            item.num = item.num - 1

        }
        // Removal happens after the loop so the indices used above still match the list.
        selectedItems.remove(positionItem)
        curNum -= 1

    }

    override fun handleClicked(albumItem: AlbumItem, selected: Boolean) {
        if (selected) {
            addNum(albumItem)
        } else {
            sumNum(albumItem)
        }
    }


    var transportGifList = ArrayList<String>()

    fun feedBack() {
        // curNum rises and falls with selectedItems, so this guard also keeps the divisions below
        // from dividing by zero.
        if (curNum == 0) {
            ToastUtils.showShort(context, context.getString(R.string.str_no_selected_pics))
            return
        }
        transportGifList.clear()
        if (totalNum > selectedItems.size) {
            // Example: totalNum 5 with items A and B gives divide 2 and remainder 1, so the list
            // is A, A, B, B, B. Items whose mediaPath is null add nothing, which can leave the
            // list shorter than totalNum.
            val divide = totalNum / selectedItems.size
            val remainder = totalNum % selectedItems.size
            for (i in 0 until selectedItems.size) {
                for (k in 1..divide) {
                    selectedItems[i].mediaPath?.also {
                        transportGifList.add(it)
                    }
                }
            }

            if (remainder > 0) {
                for (i in 0 until remainder) {
                    selectedItems[selectedItems.size - 1].mediaPath?.also {
                        transportGifList.add(it)
                    }
                }
            }
            Log.e("lei","transportGifList:"+ transportGifList.size)
        } else {
            // Here totalNum is at most selectedItems.size, so only the first totalNum picks are
            // used.
            for (i in 0 until totalNum) {
                selectedItems[i].mediaPath?.also {
                    transportGifList.add(it)
                }
            }
        }

        val context = (this.context as TemplateAlbumActivity)

        val templateCut = Intent(context, TemplateCutActivity::class.java)
        templateCut.putExtra("listNum", listNum)
        templateCut.putStringArrayListExtra("transportList", transportGifList)
        templateCut.putExtra("materialInfo", materialInfo)
        context.startActivity(templateCut )
    }
}
