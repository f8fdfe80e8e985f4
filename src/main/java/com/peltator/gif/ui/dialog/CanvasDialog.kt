/*
 * Shows an editing panel where the user picks a canvas shape, a background colour or album image,
 * or a border for a preview, depending on the edit type passed to newInstance. The choices live in
 * companion fields, so every instance shares them and they persist between openings. Each setting
 * has a last value, which is committed, and a current value, which is being tried. Each tap pushes
 * the current value to the SwitchCanvasListener at once for live preview. Confirm copies current
 * into last, while cancel resends the last values and the saved gesture. newInstance must run
 * before the dialog is shown, because convertView reads the lateinit fields.
 */
package com.peltator.gif.ui.dialog

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.common.component.umeng.UmengEvent
import com.common.component.utils.UiUtils
import com.luck.picture.lib.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.CanvasType
import com.peltator.gif.bean.EditType
import com.peltator.gif.bean.GestureConfig
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.interfaces.SwitchCanvasListener
import com.peltator.gif.ui.adapter.BgColorAdapter
import com.peltator.gif.ui.adapter.BorderAdapter
import com.peltator.gif.ui.adapter.CanvasAdapter
import com.peltator.gif.utils.GiveMemberActivityHelper
import com.peltator.gif.widget.EdgeSpacingItemDecoration

/**
 * ivPreview is read only on confirm, to capture its translation and scale as the new gesture
 * baseline; when it is null, confirm keeps the previous baseline.
 */
class CanvasDialog(private val ivPreview: ImageView? = null) : BaseDialog(){

    companion object {
        lateinit var editType: EditType //当前的编辑类型
        /**
         * The last* fields are what cancel restores; the current* fields follow the user's taps
         * and are copied into last* on confirm.
         */
        lateinit var lastSelectedCanvas: CanvasType
        lateinit var currentSelectedCanvas: CanvasType

        var lastSelectedBgColor = 0
        var currentSelectedBgColor = 0

        /**
         * -1 is also the first entry of the border list, so this default selects position 0 there.
         */
        var lastSelectedBorder = -1
        var currentSelectedBorder = -1

        /**
         * Preview transform taken when the dialog is created and refreshed on confirm; both cancel
         * paths send it back through onRecoverGesture.
         */
        lateinit var gestureConfig: GestureConfig

        /**
         * Sets last and current to the same inputs, so confirming without any tap re-sends the
         * values already applied.
         */
        fun newInstance(ivPreview: ImageView, editType: EditType, canvas: CanvasType, bgColor: Int, border: Int): CanvasDialog{
            this.editType = editType
            lastSelectedCanvas = canvas
            currentSelectedCanvas = canvas
            lastSelectedBgColor = bgColor
            currentSelectedBgColor = bgColor
            lastSelectedBorder = border
            currentSelectedBorder = border
            gestureConfig = GestureConfig(ivPreview.translationX, ivPreview.translationY, ivPreview.scaleX)
            return CanvasDialog(
                ivPreview
            ) }
    }
    /**
     * Every call goes through ?., so without a listener, taps only update the companion fields.
     */
    private var mListener: SwitchCanvasListener? = null
    override fun setUpLayoutId(): Int {
        return R.layout.layout_canvas
    }

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        //初始化View
        val flContent = holder.getView<FrameLayout>(R.id.fl_content)
        setUpContent(flContent)
        //点击取消
        holder.setOnClickListener(R.id.cv_cancel){
            UmengEvent.onEvent("edit_canvas_cancel")
            dismissAllowingStateLoss()
            //切换回原来的画布,颜色等
            mListener?.onRecoverGesture(gestureConfig)
            mListener?.onSwitchCanvas(lastSelectedCanvas)
            mListener?.onSwitchBgColor(lastSelectedBgColor)
            mListener?.onSwitchBorder(lastSelectedBorder)
            // The album image is never stored in the last* fields, so cancel clears it with null
            // instead of restoring it.
            mListener?.onSwitchBgDrawable(null)
        }
        //点击确定
        holder.setOnClickListener(R.id.cv_confirm){
            UmengEvent.onEvent("edit_canvas_done")
            // A non-VIP user with a shape-style canvas gets the purchase flow and the dialog stays
            // open with nothing committed; 257 is matched again in onActivityResult.
            if (!GifApplication.commonService.isVip && CanvasType.isShapeStyle(currentSelectedCanvas)){
                GifApplication.commonService.launchPurchase(this, true, 257)
                return@setOnClickListener
            }
            dismissAllowingStateLoss()
            lastSelectedBorder = currentSelectedBorder
            lastSelectedCanvas = currentSelectedCanvas
            lastSelectedBgColor = currentSelectedBgColor
            // Captured after the taps, so a later cancel restores this transform rather than the
            // one at opening.
            ivPreview?.let { gestureConfig = GestureConfig(it.translationX, it.translationY, it.scaleX) }
            mListener?.onSwitchCanvas(currentSelectedCanvas)
            mListener?.onSwitchBgColor(currentSelectedBgColor)
            mListener?.onSwitchBorder(currentSelectedBorder)
        }

        // Initial banner state comes from the committed canvas; canvas taps and the purchase
        // result update it later.
        holder.setVisible(R.id.layout_vip, !GifApplication.commonService.isVip && CanvasType.isShapeStyle(lastSelectedCanvas))
        holder.setOnClickListener(R.id.layout_vip){
            GifApplication.commonService.launchPurchase(this, true, 257)
        }
    }

    private fun setUpContent(flContent: FrameLayout){
        // Any edit type other than BG_COLOR or BORDER falls through to the canvas list.
        val view = when (editType){
            EditType.CANVAS -> {
                buildCanvasView()
            }
            EditType.BG_COLOR ->{
                buildBgColorView()
            }
            EditType.BORDER ->{
                buildBorderView()
            }
            else -> {
                buildCanvasView()
            }
        }
        flContent.addView(view)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 188 is the request code passed to forResult in openAlbum.
        if (requestCode == 188) {
            // Only the first picked item is used; a null result, an empty list or an empty path
            // does nothing.
            PictureSelector.obtainMultipleResult(data)?.getOrNull(0)?.path?.let {path->
                if (path.isNotEmpty()) {
                    CutDialog.newInstance(
                        null, Long.MAX_VALUE, null, arrayListOf(path)
                    ).setOnCropListener {
                        // The cropped result goes straight to the listener and is not kept in the
                        // background colour fields.
                        mListener?.onSwitchBgDrawable(it)
                    }.setShowBottom(true).setOutCancel(false).setSize(-1, -1).showAllowingStateLoss(
                        childFragmentManager
                    )
                }
            }
        } else if (requestCode == 257) {
            // Re-checks VIP status after the purchase flow returns, showing the banner again and
            // calling the helper for a non-VIP user, or hiding the banner for a VIP user.
            if (!GifApplication.commonService.isVip) {
                view?.findViewById<RelativeLayout>(R.id.layout_vip)?.visibility = View.VISIBLE
                GiveMemberActivityHelper.checkAndShowGoodMark(
                    requireContext(),
                    childFragmentManager,
                    "异形画布"
                )
            } else {
                view?.findViewById<RelativeLayout>(R.id.layout_vip)?.visibility = View.INVISIBLE

            }
        }
    }

    override fun onResume() {
        super.onResume()
        GiveMemberActivityHelper.backToApp()
    }

    /**
     * Left empty, so the back key neither dismisses the dialog nor restores the previous settings.
     */
    override fun onKeyBack() {
       //不响应返回键
    }

    override fun onCancel() {
        // Restores only while the dialog is still showing.
        if (isShowing) {
            //恢复手势
            mListener?.onRecoverGesture(gestureConfig)

            //切换回原来的画布,颜色等
            mListener?.onSwitchCanvas(lastSelectedCanvas)
            mListener?.onSwitchBgColor(lastSelectedBgColor)
            mListener?.onSwitchBorder(lastSelectedBorder)
            mListener?.onSwitchBgDrawable(null)
        }
        super.onCancel()
    }

    fun getEditType():EditType{
        return editType
    }

    /**
     * Returns the dialog so that callers can chain further BaseDialog setters.
     */
    fun setSwitchCanvasListener(listener:SwitchCanvasListener?):BaseDialog{
        mListener = listener
        return this
    }

    private fun buildCanvasView():RecyclerView{
        val recyclerView: RecyclerView = RecyclerView(requireContext())
        val listCanvasType = CanvasType.values().toMutableList()
        val layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(EdgeSpacingItemDecoration(UiUtils.dp2px(this.context, 40), listCanvasType.size))
        // Preselects the committed canvas; its index is also used to scroll it into view 40 dp
        // from the start.
        val adapter = CanvasAdapter(listCanvasType, listCanvasType.indexOf(lastSelectedCanvas))
        recyclerView.adapter = adapter
        layoutManager.scrollToPositionWithOffset(listCanvasType.indexOf(lastSelectedCanvas),
            UiUtils.dp2px(this.context, 40)
        )
        adapter.setOnItemClickListener{_,_,pos ->
            adapter.setSelect(pos)
            val item = adapter.getItem(pos)
            // Tapping the already current canvas moves only the adapter selection and sends
            // nothing to the listener.
            if (currentSelectedCanvas != item){
                currentSelectedCanvas = item
                // Changing the canvas resets the preview to no translation and a scale of 1.
                mListener?.onRecoverGesture(GestureConfig(0f, 0f, 1f))
                mListener?.onSwitchCanvas(item)
                // Shows the VIP banner whenever the tapped canvas is a shape style.
                requireView().findViewById<View>(R.id.layout_vip).visibility= if (!CanvasType.isShapeStyle(item)) View.INVISIBLE else View.VISIBLE
            }
        }
        return recyclerView
    }


    private fun buildBgColorView():RecyclerView{
        val recyclerView: RecyclerView = RecyclerView(requireContext())
        val layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        val colors = requireContext().resources.getStringArray(R.array.sticker_color_array)
        val listColor= colors.map{
            Color.parseColor(it)
        }.toMutableList()
        // After both inserts the list reads -1, then TRANSPARENT, then the parsed array colours,
        // because each insert goes to index 0.
        listColor.add(0, Color.TRANSPARENT)
        listColor.add(0, -1)
        recyclerView.addItemDecoration(EdgeSpacingItemDecoration(UiUtils.dp2px(this.context, 40), listColor.size))
        // For example, a committed colour of 0 equals Color.TRANSPARENT and maps to index 1; a
        // colour missing from the list gives -1.
        val select = listColor.indexOf(lastSelectedBgColor)
        val adapter = BgColorAdapter(listColor, select)
        recyclerView.adapter = adapter
        // Applies the same selection again 100 ms after the adapter is attached.
        recyclerView.postDelayed({
            adapter.setSelect(select)
        }, 100)
        adapter.setOnItemClickListener{_,_,pos ->
            if (pos != 0) {
                adapter.setSelect(pos)
                val item = adapter.getItem(pos)
                if (currentSelectedBgColor != item) {
                    currentSelectedBgColor = item
                    mListener?.onSwitchBgColor(item)
                }

            } else {
                openAlbum(this)
            }
        }
        return recyclerView
    }

    private fun buildBorderView():RecyclerView{
        val recyclerView: RecyclerView = RecyclerView(requireContext())
        // Position 0 holds -1, and the other entries are the five border image resource ids.
        val colorDrawables = mutableListOf<Int>(-1).apply{
            add(R.mipmap.ic_boder_0)
            add(R.mipmap.ic_boder_1)
            add(R.mipmap.ic_boder_2)
            add(R.mipmap.ic_boder_3)
            add(R.mipmap.ic_boder_4)
        }
        val layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(EdgeSpacingItemDecoration(UiUtils.dp2px(this.context, 40), colorDrawables.size))
        // Selection and scroll both use the index of the committed border, which is 0 for the
        // default -1.
        val adapter = BorderAdapter(colorDrawables, colorDrawables.indexOf(lastSelectedBorder))
        recyclerView.adapter = adapter
        layoutManager.scrollToPositionWithOffset(colorDrawables.indexOf(lastSelectedBorder),
            UiUtils.dp2px(this.context, 40)
        )
        adapter.setOnItemClickListener{_,_,pos ->
            adapter.setSelect(pos)
            val item = adapter.getItem(pos)
            if (currentSelectedBorder != item){
                currentSelectedBorder = item
                mListener?.onSwitchBorder(item)
            }

        }
        return recyclerView
    }

    /**
     * Opens a picker for exactly one still image, with GIFs and the camera hidden, and returns the
     * result under request code 188.
     */
    fun openAlbum(fragment: Fragment) {
        PictureSelector.create(fragment)
            .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .theme(R.style.picture_default_style)//主题样式设置
            .maxSelectNum(1)// 最大图片选择数量
            .minSelectNum(1)// 最小选择数量
            .imageSpanCount(4)// 每行显示个数
            .selectionMode(1)// 单选
            .previewImage(true)// 是否可预览图片
            .isCamera(false)// 是否显示拍照按钮
            .isZoomAnim(true)// 图片列表点击 缩放效果
            .isOpenStyleCheckNumMode(true)//是否显示勾选数字
            .setOutputCameraPath(GifConstants.DIR_IMAGE_CACHE)// 自定义拍照保存路径
            .compress(true)// 是否压缩
            .imageEngine(GlideEngine(160, 160))// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
            .isGif(false)// 是否显示gif图片
            .openClickSound(false)// 是否开启点击声音
            .minimumCompressSize(500)// 小于500kb的图片不压缩
            .forResult(188)
    }
}
