/*
 * Function object that waits 100 ms, then saves the cut_layout view through CutImageHandler. If a
 * path comes back, it appends it to the activity's addDiyBeans. It then selects the last entry,
 * refreshes the adapter, hides loading and re-enables the view it was given.
 */
package com.peltator.gif.diy.ui

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.peltator.gif.R
import com.peltator.gif.diy.CutImageHandler
import com.peltator.gif.diy.bean.AddDiyBean

class DiyGifActivityInitListenerClosure2x2(private val activity: DiyGifActivity, private val view: View): () -> Unit {
    override fun invoke(){
        activity.findViewById<ImageView>(R.id.iv_body)!!.postDelayed({
            //  获取截取图片的路径
            val path = CutImageHandler.saveViewToDir(activity.findViewById<ConstraintLayout>(R.id.cut_layout)!!)
            //  更新adapter中的数据
            if(path != null){
                val diy = AddDiyBean(0, path, false)
                activity.addDiyBeans.add(diy)
            }
            // Points at the last item whether or not a bean was added; with an empty list this
            // gives -1.
            activity.restoreManager.currentPos = activity.addDiyBeans.size - 1
            //  更改了当前的pos之后需要重新把该pos选中
            activity.changeSelectedState(activity.restoreManager.currentPos)
            activity.diyAddAdapter.notifyDataSetChanged()
            activity.dismissLoading()
            view.isEnabled = true
        }, 100L)

    }
}
