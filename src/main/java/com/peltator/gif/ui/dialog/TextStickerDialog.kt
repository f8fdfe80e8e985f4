/*
 * Edits the text and style of a text sticker in a dialog and writes the result back to a
 * TextSticker when the user confirms. newInstance stores the sticker, ShowType and brand flag in
 * companion fields, and onViewCreated copies that sticker's style into the et_sticker
 * StrokeTextView, then opens the keyboard or one panel depending on ShowType. The colour,
 * background, stroke, shadow, template and font panels change only that StrokeTextView.
 * updateSticker reads every attribute back from it, creates a TextSticker if none was passed, and
 * hands it to the UpdateStaticStickerListener. Each panel is built lazily, once per dialog, behind
 * the mIs*Initiated flags, and the font list arrives asynchronously from TextStickerPresenter
 * through the contract callbacks.
 */
package com.peltator.gif.ui.dialog

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Editable
import android.text.Layout
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.common.component.umeng.UmengEvent
import com.common.component.utils.BlurBitmap
import com.common.component.utils.ProgressDialogUtil
import com.common.component.utils.ToastUtils
import com.common.component.utils.UiUtils
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.StickerColor
import com.peltator.gif.bean.StickerTypeface
import com.peltator.gif.bean.TextStickerTemplate
import com.peltator.gif.bean.TypefaceBean
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.interfaces.UpdateStaticStickerListener
import com.peltator.gif.mvp.contract.TextStickerContract
import com.peltator.gif.mvp.presenter.TextStickerPresenter
import com.peltator.gif.ui.adapter.StickerColorAdapter
import com.peltator.gif.ui.adapter.StickerTypefaceAdapter
import com.peltator.gif.ui.adapter.TextTemplateAdapter
import com.peltator.gif.widget.NoScrollViewPager
import com.peltator.gif.widget.StrokeTextView
import com.xiaopo.flying.sticker.TextSticker
import java.io.File
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/**
 * Acts as the view of TextStickerContract: the presenter reports the typeface list and font
 * downloads through onGetTypefaceListSuccess, downloadComplete and downloadFailed, and it is
 * attached in onViewCreated and detached in onDestroy.
 */
class TextStickerDialog : BaseDialog(), View.OnClickListener, TextStickerContract.View {
    /**
     * Chooses what onViewCreated shows first. NEW_STICKER also makes newInstance drop any sticker
     * passed in, so updateSticker builds a fresh one.
     */
    enum class ShowType {
        NEW_STICKER,
        KEY_BOARD,
        COLOR_BAR,   //打开文本颜色
        FONT_BAR,     //打开文本风格
        KEY_BOARD_NO_BAR      //显示键盘但不显示颜色和选择栏
    }

    /**
     * Created on first access, which in this class is the attachView call in onViewCreated.
     */
    private val mPresenter: TextStickerPresenter by lazy(TextStickerDialogMPresenterClosure2)

    /**
     * This state lives in the companion, so every instance shares it until the next newInstance
     * call. newInstance must run before any instance reaches onViewCreated, because showType is
     * lateinit and reading it unset throws.
     */
    companion object {
        private var textSticker: TextSticker? = null
        private lateinit var showType: ShowType
        private var isBrandSticker = false

        // Palette cache that is filled once by stickerColors. Panels copy its entries before
        // marking one as selected, so the shared entries are not marked here.
        private val mStickerColors = ArrayList<StickerColor>()

        // Example: passing an existing sticker with FONT_BAR keeps it, so the edit is applied in
        // place to that same object. Passing any sticker with NEW_STICKER stores null instead.
        fun newInstance(
                textSticker: TextSticker?,
                showType: ShowType,
                isBrandSticker: Boolean = false
        ): TextStickerDialog {
            if (showType != ShowType.NEW_STICKER) {  //新疆文本贴，textSticker为null
                Companion.textSticker = textSticker
            } else {
                Companion.textSticker = null
            }
            Companion.showType = showType
            Companion.isBrandSticker = isBrandSticker
            return TextStickerDialog()
        }

        // On first access, parses each string of R.array.sticker_color_array with
        // Color.parseColor, which throws on a malformed entry. If the array is empty the cache
        // stays empty, and parsing runs again on every access.
        val stickerColors: ArrayList<StickerColor>
            get() {
                if (mStickerColors.isEmpty()) {
                    val colors = GifApplication.getContext().resources.getStringArray(R.array.sticker_color_array)
                    for (color in colors) {
                        mStickerColors.add(StickerColor(Color.parseColor(color)))
                    }
                }

                return mStickerColors
            }
    }

    /**
     * Sends every click in the layout to onClick and gives et_sticker focus before any ShowType
     * handling runs.
     */
    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        holder.setOnClickListener(R.id.tv_text_cancel, this)
        holder.setOnClickListener(R.id.tv_text_complete, this)
        holder.setOnClickListener(R.id.rb_keyboard, this)
        holder.setOnClickListener(R.id.rb_text_color, this)
        holder.setOnClickListener(R.id.rb_text_font, this)
        holder.setOnClickListener(R.id.rb_text_temp, this)
        holder.setOnClickListener(R.id.rb_close_text_bar, this)
        holder.setOnClickListener(R.id.et_sticker, this)

        val et = holder.getView<StrokeTextView>(R.id.et_sticker)
        et.requestFocus()
    }

    private fun setBlurBg() {
        val decorView = dialog?.window?.decorView
        decorView?.let { view ->
            view.isDrawingCacheEnabled = true
            view.destroyDrawingCache()
            view.buildDrawingCache()

            val cacheBmp = view.drawingCache
            val blurBmp = BlurBitmap.blur(view.context, cacheBmp)
            blurBmp?.let {
                // 设置背景
                dialog?.window?.setBackgroundDrawable(BitmapDrawable(view.context.resources, blurBmp))
            }
            cacheBmp?.recycle()
        }
    }

    /**
     * Copies every style attribute of the edited sticker into et_sticker. When textSticker is null
     * (a new sticker), the view keeps its layout defaults.
     */
    private fun initStrokeTextView() {
        textSticker?.let {
            requireView().findViewById<StrokeTextView>(R.id.et_sticker).text = Editable.Factory.getInstance().newEditable(it.text)
            requireView().findViewById<StrokeTextView>(R.id.et_sticker).setLocalTextColor(it.textColor)
            requireView().findViewById<StrokeTextView>(R.id.et_sticker).setTextAlpha(it.textAlpha)

            requireView().findViewById<StrokeTextView>(R.id.et_sticker).setLocalBackgroundColor(it.backgroundColor)
            requireView().findViewById<StrokeTextView>(R.id.et_sticker).setBackgroundAlpha(it.backgroundAlpha)

            requireView().findViewById<StrokeTextView>(R.id.et_sticker).setStrokeWidth(it.strokeWidth)
            requireView().findViewById<StrokeTextView>(R.id.et_sticker).setStrokeColor(it.strokeColor)
            requireView().findViewById<StrokeTextView>(R.id.et_sticker).setStrokeAlpha(it.strokeAlpha)

            requireView().findViewById<StrokeTextView>(R.id.et_sticker).setTypeface(it.typeface)
            requireView().findViewById<StrokeTextView>(R.id.et_sticker).setTypefacePath(it.typefacePath)
            requireView().findViewById<StrokeTextView>(R.id.et_sticker).setShadowColor(it.shadowColor)
            requireView().findViewById<StrokeTextView>(R.id.et_sticker).setShadowOffset(it.shadowOffset)
            requireView().findViewById<StrokeTextView>(R.id.et_sticker).setShadowAlpha(it.shadowAlpha)

            // Puts the cursor after the last character. Null text gives position 0.
            requireView().findViewById<StrokeTextView>(R.id.et_sticker).setSelection(it.text?.length ?: 0)
            // Overrides the gravity that initRgTextAlign already set, using the same
            // alignment-to-gravity mapping.
            requireView().findViewById<StrokeTextView>(R.id.et_sticker).gravity = getGravity(it.textAlign)
        }
    }

    /**
     * Order matters here. The text watcher is added before initStrokeTextView sets the text, so
     * afterTextChanged runs and enables tv_text_complete for a non-empty existing sticker.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPresenter.attachView(this)

        initRgTextAlign()
        addEtStickerListener()

        initStrokeTextView()
        // COLOR_BAR and FONT_BAR open their panel without the keyboard. The keyboard types open it
        // directly.
        when (showType) {
            ShowType.NEW_STICKER, ShowType.KEY_BOARD -> {
                UiUtils.openKeyBord(requireView().findViewById<StrokeTextView>(R.id.et_sticker), context)
            }
            ShowType.COLOR_BAR -> {
                requireView().findViewById<LinearLayout>(R.id.ll_text_color).visibility = View.VISIBLE
                initTabPage()
            }
            ShowType.FONT_BAR -> {
                requireView().findViewById<RecyclerView>(R.id.rv_sticker_typeface).visibility = View.VISIBLE
                initFontRecyclerView()
            }
            ShowType.KEY_BOARD_NO_BAR -> {
                UiUtils.openKeyBord(requireView().findViewById<StrokeTextView>(R.id.et_sticker), context)
                // INVISIBLE hides the bottom bar but keeps its space in the layout, unlike GONE.
                requireView().findViewById<View>(R.id.ll_bottom_bar).visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Each radio choice sets the text gravity and adds a RelativeLayout rule to et_sticker's
     * existing layout params, which are then reassigned so the new rule is applied.
     */
    private fun initRgTextAlign() {
        requireView().findViewById<RadioGroup>(R.id.rg_text_align).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_align_left -> {
                    requireView().findViewById<StrokeTextView>(R.id.et_sticker).gravity = Gravity.START
                    val layoutParams = requireView().findViewById<StrokeTextView>(R.id.et_sticker).layoutParams as RelativeLayout.LayoutParams
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
                    requireView().findViewById<StrokeTextView>(R.id.et_sticker).layoutParams = layoutParams
                }
                R.id.rb_align_middle -> {
                    requireView().findViewById<StrokeTextView>(R.id.et_sticker).gravity = Gravity.CENTER_HORIZONTAL
                    val layoutParams = requireView().findViewById<StrokeTextView>(R.id.et_sticker).layoutParams as RelativeLayout.LayoutParams
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
                    requireView().findViewById<StrokeTextView>(R.id.et_sticker).layoutParams = layoutParams
                }
                R.id.rb_align_right -> {
                    requireView().findViewById<StrokeTextView>(R.id.et_sticker).gravity = Gravity.END
                    val layoutParams = requireView().findViewById<StrokeTextView>(R.id.et_sticker).layoutParams as RelativeLayout.LayoutParams
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                    requireView().findViewById<StrokeTextView>(R.id.et_sticker).layoutParams = layoutParams
                }
            }
        }

        // performClick runs the listener above, so the initial choice goes through the same path
        // as a user tap. With no sticker, textAlign is null and the else branch selects centre.
        when (textSticker?.textAlign) {
            Layout.Alignment.ALIGN_NORMAL -> requireView().findViewById<RadioButton>(R.id.rb_align_left).performClick()
            Layout.Alignment.ALIGN_OPPOSITE -> requireView().findViewById<RadioButton>(R.id.rb_align_right).performClick()
            else -> requireView().findViewById<RadioButton>(R.id.rb_align_middle).performClick()
        }
    }




    /**
     * The complete button is shown at half alpha and disabled while the text is empty. It returns
     * to full alpha and enabled once any character is typed.
     */
    private fun addEtStickerListener() {
        requireView().findViewById<StrokeTextView>(R.id.et_sticker).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A null Editable falls into the else branch, so the button is enabled.
                if (s != null && s.isEmpty()) {
                    requireView().findViewById<TextView>(R.id.tv_text_complete).alpha = 0.5f
                    requireView().findViewById<TextView>(R.id.tv_text_complete).isEnabled = false
                } else {
                    requireView().findViewById<TextView>(R.id.tv_text_complete).alpha = 1f
                    requireView().findViewById<TextView>(R.id.tv_text_complete).isEnabled = true
                }
            }
        })

        // On touch-down, hides all three panels so the keyboard area is free for typing.
        requireView().findViewById<StrokeTextView>(R.id.et_sticker).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                requireView().findViewById<RecyclerView>(R.id.rv_sticker_temp).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rv_sticker_typeface).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_text_color).visibility = View.GONE
            }
            // Returning false leaves the touch unconsumed, so the text view still handles it
            // normally.
            false
        }
    }

    /**
     * Back dismisses without calling updateSticker, so any edits are dropped.
     */
    override fun onKeyBack() {
        dismiss()
    }

    /**
     * Detaches the presenter, so its later callbacks should not reach a destroyed view.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    /**
     * Both loading methods go through ProgressDialogUtil, so any shown progress dialog can be
     * closed with dismissLoading.
     */
    override fun showLoading(message: String) {
        ProgressDialogUtil.showProgress(context, message)
    }

    override fun dismissLoading() {
        ProgressDialogUtil.dismiss()
    }

    /**
     * Throws if the fragment is no longer attached to an activity.
     */
    override fun getCurActivity(): Activity {
        return requireActivity()
    }

    /**
     * Optional receiver of the committed sticker. Without it, updateSticker still changes an
     * existing sticker in place, but no one is notified.
     */
    private var mListener: UpdateStaticStickerListener? = null

    /**
     * Returns this so it can be chained with newInstance.
     */
    fun setUpdateStickerListener(listener: UpdateStaticStickerListener?) : BaseDialog {
        this.mListener = listener
        return this
    }

    /**
     * Each panel button hides the other two panels, shows its own, builds it on first use, and
     * then makes sure et_sticker still has focus.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_text_cancel -> {
                UiUtils.closeKeyBord(requireView().findViewById<StrokeTextView>(R.id.et_sticker), context)
                dismiss()
            }
            // This is the only path that commits edits. Cancel, close and back all dismiss without
            // calling updateSticker.
            R.id.tv_text_complete -> {
                UmengEvent.onEvent("text_done")
                UiUtils.closeKeyBord(requireView().findViewById<StrokeTextView>(R.id.et_sticker), context)
                dismiss()
                updateSticker()

            }
            // Hides every panel so only the keyboard is shown.
            R.id.rb_keyboard -> {
                UiUtils.openKeyBord(requireView().findViewById<StrokeTextView>(R.id.et_sticker), context)
                requireView().findViewById<LinearLayout>(R.id.ll_text_color).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rv_sticker_typeface).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rv_sticker_temp).visibility = View.GONE
                requestFocus()
            }
            R.id.rb_text_color -> {
                UmengEvent.onEvent("text_colour")
                UiUtils.closeKeyBord(requireView().findViewById<StrokeTextView>(R.id.et_sticker), context)
                requireView().findViewById<RecyclerView>(R.id.rv_sticker_typeface).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rv_sticker_temp).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_text_color).visibility = View.VISIBLE
                initTabPage()
                requestFocus()
            }
            R.id.rb_text_font -> {
                UmengEvent.onEvent("click_font")

                UiUtils.closeKeyBord(requireView().findViewById<StrokeTextView>(R.id.et_sticker), context)
                requireView().findViewById<RecyclerView>(R.id.rv_sticker_temp).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_text_color).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rv_sticker_typeface).visibility = View.VISIBLE
                initFontRecyclerView()
                requestFocus()
            }
            R.id.rb_text_temp -> {
                UmengEvent.onEvent("click_temp")
                UiUtils.closeKeyBord(requireView().findViewById<StrokeTextView>(R.id.et_sticker), context)
                requireView().findViewById<RecyclerView>(R.id.rv_sticker_temp).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_text_color).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rv_sticker_typeface).visibility = View.GONE

                initTempRecyclerView()
                requestFocus()
            }
            R.id.rb_close_text_bar -> {
                UiUtils.closeKeyBord(requireView().findViewById<StrokeTextView>(R.id.et_sticker), context)
                dismiss()
            }
        }
    }

    /**
     * Requests focus only when et_sticker does not already have it.
     */
    private fun requestFocus() {
        if (!requireView().findViewById<StrokeTextView>(R.id.et_sticker).hasFocus()) {
            requireView().findViewById<StrokeTextView>(R.id.et_sticker).requestFocus()
        }
    }

    /**
     * Masking with RELATIVE_HORIZONTAL_GRAVITY_MASK removes the vertical bits and keeps the
     * relative flag. Only START and END map to ALIGN_NORMAL and ALIGN_OPPOSITE, so a plain LEFT or
     * RIGHT gravity, which lacks the relative flag, falls back to centre.
     */
    private fun getLayoutAlignment(): Layout.Alignment {
        var align = Layout.Alignment.ALIGN_CENTER // 默认居中对齐
        val gravity = requireView().findViewById<StrokeTextView>(R.id.et_sticker).gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK
        when (gravity) {
            Gravity.START -> align = Layout.Alignment.ALIGN_NORMAL // 左对齐
            Gravity.END -> align = Layout.Alignment.ALIGN_OPPOSITE // 右对齐
        }
        return align
    }

    /**
     * The inverse of getLayoutAlignment. ALIGN_CENTER and any other value map to
     * CENTER_HORIZONTAL, so alignment survives a round trip through the view's gravity.
     */
    private fun getGravity(align: Layout.Alignment): Int {
        var gravity = Gravity.CENTER_HORIZONTAL
        when (align) {
            Layout.Alignment.ALIGN_NORMAL -> gravity = Gravity.START
            Layout.Alignment.ALIGN_OPPOSITE -> gravity = Gravity.END
            else -> {}
        }
        return gravity
    }

    /**
     * Creates a new TextSticker only when none was passed, and then isNew tells the listener to
     * add it rather than update it. The brand flag from newInstance is applied only to such new
     * stickers.
     */
    private fun updateSticker() {
        var isNew = false
        if (textSticker == null) {
            isNew = true
            val newSticker = TextSticker(context)
            newSticker.isBrand = isBrandSticker
            textSticker = newSticker
        }

        // textSticker was assigned above if it was null, so this line only narrows the companion
        // property to a non-null local.
        val sticker = textSticker ?: return
        // The text is trimmed before storing. resizeText is called last, after every attribute
        // that can affect size has been set.
        sticker.setText(requireView().findViewById<StrokeTextView>(R.id.et_sticker).text.toString().trim())
                .setShadowLayer(requireView().findViewById<StrokeTextView>(R.id.et_sticker).shadowAlpha, requireView().findViewById<StrokeTextView>(R.id.et_sticker).shadowOffset, requireView().findViewById<StrokeTextView>(R.id.et_sticker).shadowColor)
                .setTextAlpha(requireView().findViewById<StrokeTextView>(R.id.et_sticker).textAlpha)
                .setTextColor(requireView().findViewById<StrokeTextView>(R.id.et_sticker).localTextColor)
                .setTypeface(requireView().findViewById<StrokeTextView>(R.id.et_sticker).typeface)
                .setTypefacePath(requireView().findViewById<StrokeTextView>(R.id.et_sticker).typefacePath)
                .setStrokeWidth(requireView().findViewById<StrokeTextView>(R.id.et_sticker).strokeWidth)
                .setStrokeAlpha(requireView().findViewById<StrokeTextView>(R.id.et_sticker).strokeAlpha)
                .setStrokeColor(requireView().findViewById<StrokeTextView>(R.id.et_sticker).strokeColor)
                .setBackgroundColor(requireView().findViewById<StrokeTextView>(R.id.et_sticker).localBackgroundColor)
                .setBackgroundAlpha(requireView().findViewById<StrokeTextView>(R.id.et_sticker).backgroundAlpha)
                .setTextAlign(getLayoutAlignment())
                .resizeText()
        // Passes the same object that was edited, whether it is new or existing.
        mListener?.onUpdateTextSticker(sticker, isNew)
    }

    /**
     * Builds the colour pager only once per dialog instance. Later opens just make the panel
     * visible again.
     */
    private fun initTabPage() {
        if (mIsColorInitiated) return
        mIsColorInitiated = true

        val tabIncators = resources.getStringArray(R.array.text_sticker_edit_type_array)
                .toList()
        val adapter = ColorAdapter(tabIncators)
        requireView().findViewById<NoScrollViewPager>(R.id.vp_color).setAdapter(adapter)
        // Keeps up to four pages on each side of the current one alive.
        requireView().findViewById<NoScrollViewPager>(R.id.vp_color).setOffscreenPageLimit(4)

        val navigator = CommonNavigator(context)
        navigator.isAdjustMode = true
        // The indicator takes its tab titles from the same list as the pager. ViewPagerHelper.bind
        // keeps the indicator in step with the pager's page changes.
        navigator.adapter = TextStickerDialogInitTabPageClosure(tabIncators, this)
        requireView().findViewById<MagicIndicator>(R.id.tab_indicator).navigator = navigator
        ViewPagerHelper.bind(requireView().findViewById<MagicIndicator>(R.id.tab_indicator), requireView().findViewById<NoScrollViewPager>(R.id.vp_color))
    }

    /**
     * Builds the three-column template grid once per dialog instance.
     */
    private fun initTempRecyclerView() {
        if (mIsTempInitiated) return
        mIsTempInitiated = true

        requireView().findViewById<RecyclerView>(R.id.rv_sticker_temp)
                .setLayoutManager(GridLayoutManager(context, 3))

        val adapter = TextTemplateAdapter(TextStickerTemplate.templateList())
        // Only taps on the click_view child are handled, not taps on the whole item.
        adapter.addChildClickViewIds(R.id.click_view)
        // A template sets the text colour, stroke and shadow. It leaves the text, alphas,
        // background and typeface untouched.
        adapter.setOnItemChildClickListener { _, _, position ->
            val template = adapter.getItem(position)
            requireView().findViewById<StrokeTextView>(R.id.et_sticker).setLocalTextColor(template.textColor)
            requireView().findViewById<StrokeTextView>(R.id.et_sticker).setStrokeColor(template.strokeColor)
            requireView().findViewById<StrokeTextView>(R.id.et_sticker).setStrokeWidth(template.strokeWidth)
            requireView().findViewById<StrokeTextView>(R.id.et_sticker).setShadowColor(template.shadowColor)
            requireView().findViewById<StrokeTextView>(R.id.et_sticker).setShadowOffset(template.shadowOffset)
            requireView().findViewById<StrokeTextView>(R.id.et_sticker).invalidate()
        }
        requireView().findViewById<RecyclerView>(R.id.rv_sticker_temp).setAdapter(adapter)
    }

    /**
     * A null typeface is ignored, so the view keeps its current font and path.
     */
    override fun downloadComplete(typeface: Typeface?, typePath: String) {
        typeface?.let {
            requireView().findViewById<StrokeTextView>(R.id.et_sticker).setTypeface(typeface)
            requireView().findViewById<StrokeTextView>(R.id.et_sticker).setTypefacePath(typePath)
        }
    }

    /**
     * If the fragment has lost its context, no toast is shown.
     */
    override fun downloadFailed(msg: String) {
        context?.let {
            ToastUtils.showShort(it, R.string.toast_down_typeface_failure)
        }
    }

    /**
     * The initiated flag is set only here, on success. After a failed request, the next font-panel
     * open requests the list again and builds a new adapter.
     */
    override fun onGetTypefaceListSuccess(typefaceList: List<TypefaceBean>) {
        mIsFontInitiated = true
        // Refills the same list object that was given to StickerTypefaceAdapter. Each entry starts
        // with a null Typeface, which is loaded when it is first tapped.
        stickerTypefaces.clear()
        for (bean in typefaceList) {
            stickerTypefaces.add(StickerTypeface(null, bean.img, bean.url))
        }
        typefaceAdapter?.notifyDataSetChanged()
    }

    /**
     * Requests the list first and then builds the grid over stickerTypefaces. On a first open that
     * list is still empty, and it is filled later by onGetTypefaceListSuccess.
     */
    private fun initFontRecyclerView() {
        if (mIsFontInitiated) return
        mPresenter.getTypefaceList()

        requireView().findViewById<RecyclerView>(R.id.rv_sticker_typeface)
                .setLayoutManager(GridLayoutManager(context, 2))
        val adapter = StickerTypefaceAdapter(stickerTypefaces)
        requireView().findViewById<RecyclerView>(R.id.rv_sticker_typeface).setAdapter(adapter)

        // Three cases. If the Typeface is cached on the bean, it is applied directly. If only the
        // file exists, it is created from disk and cached. Otherwise the presenter downloads it,
        // and the result arrives in downloadComplete.
        adapter.setOnItemClickListener { _, _, position ->
            val typeface = adapter.getItem(position)
            if (typeface.typeface == null) {
                // The file name is the last segment of the url. For example, a url ending in
                // /f1.ttf gives GifConstants.DIR_TYPEFACE + "f1.ttf".
                val savePath = GifConstants.DIR_TYPEFACE + File(typeface.url).name
                if (File(savePath).exists()) {
                    val saveTypeface = Typeface.createFromFile(savePath)
                    // Caching the Typeface on the bean sends the next tap on this item to the else
                    // branch without reading the file again.
                    typeface.typeface = saveTypeface
                    stickerTypefaces[position] = typeface
                    requireView().findViewById<StrokeTextView>(R.id.et_sticker).setTypeface(saveTypeface)
                    requireView().findViewById<StrokeTextView>(R.id.et_sticker).setTypefacePath(savePath)
                } else {
                    // Passes the list and position so the presenter can tell which entry to fill.
                    // A loading dialog is shown meanwhile.
                    mPresenter.loadTypeFace(typeface.url, stickerTypefaces, position)
                    showLoading("正在加载字体...")
                }
            } else {
                // The path is set only when the file exists, so a font without a saved file keeps
                // the previous typefacePath.
                requireView().findViewById<StrokeTextView>(R.id.et_sticker).setTypeface(typeface.typeface)
                val savePath = GifConstants.DIR_TYPEFACE + File(typeface.url).name
                if (File(savePath).exists()) {
                    requireView().findViewById<StrokeTextView>(R.id.et_sticker).setTypefacePath(savePath)
                }
            }
            // Marks exactly one entry as active, even while its download is still running, and
            // redraws the grid.
            for (stickerTypeface in stickerTypefaces) {
                stickerTypeface.active = false
            }
            typeface.active = true
            adapter.notifyDataSetChanged()
        }
        typefaceAdapter = adapter
    }

    /**
     * State for each dialog instance, unlike the companion fields. typefaceAdapter stays null
     * until the font panel is first built.
     */
    private val stickerTypefaces = ArrayList<StickerTypeface>()
    private var typefaceAdapter: StickerTypefaceAdapter? = null
    private var mIsColorInitiated = false
    private var mIsTempInitiated = false
    private var mIsFontInitiated = false

    /**
     * For request code 257 only, the font grid is redrawn. This does nothing before the grid
     * exists.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 257) {
            typefaceAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Page views are chosen by position: 0 is text colour, 1 is background, 2 is stroke, and every
     * later position is shadow. The page count and titles come from the list passed in.
     */
    private inner class ColorAdapter(val datas: List<String>) : PagerAdapter() {

        override fun getCount(): Int {
            return datas.size
        }

        /**
         * instantiateItem returns the page view itself as the key, so a page is recognised by
         * comparing the view with that key.
         */
        override fun isViewFromObject(view: View, o: Any): Boolean {
            return view == o
        }

        override fun instantiateItem(container: ViewGroup, position: Int): View {
            val view: View = when (position) {
                0 -> buildTextColorView(container)
                1 -> buildBgColorView(container)
                2 -> buildStrokeView(container)
                else -> buildShadowView(container)
            }

            container.addView(view)
            return view
        }

        override fun getPageTitle(position: Int): CharSequence {
            return datas[position]
        }

        /**
         * Splits the palette into two-row columns. For example, 9 colours give rowNum 4 full pairs
         * plus a final (colors[8], null), so 5 columns in total.
         */
        private fun buildTextColorView(container: ViewGroup): View {
            val view = LayoutInflater.from(container.context).inflate(R.layout.layout_text_color, container, false)
            val rvColors = view.findViewById<RecyclerView>(R.id.rv_color)
            rvColors.layoutManager = LinearLayoutManager(container.context, LinearLayoutManager.HORIZONTAL, false)

            val colors = ArrayList<StickerColor>()
            // A new sticker defaults to white. Every palette entry equal to the current colour is
            // marked as selected.
            val textColor = textSticker?.textColor ?: Color.WHITE
            for (color in stickerColors) {
                val tmpC = color.copy()
                if (textColor == tmpC.color) {
                    tmpC.clicked = true
                }
                colors.add(tmpC)
            }
            val rowNum = colors.size / 2
            val isOddLeft = colors.size % 2 != 0
            val colorList = ArrayList<Pair<StickerColor, StickerColor?>>()
            if (rowNum > 0) {
                for (i in 0 until rowNum) {
                    colorList.add(Pair(colors[i * 2], colors[i * 2 + 1]))
                }
            }
            if (isOddLeft) {
                colorList.add(Pair(colors[rowNum * 2], null))
            }
            val adapter = StickerColorAdapter(colorList)
            adapter.addChildClickViewIds(R.id.iv_top, R.id.iv_bottom)
            // selectTop always returns a colour. selectBottom may return null for the empty bottom
            // cell of an odd final column, and then nothing changes.
            adapter.setOnItemChildClickListener { _, view1, position1 ->
                when (view1.id) {
                    R.id.iv_top -> {
                        val tmpColor = adapter.selectTop(position1)
                        requireView().findViewById<StrokeTextView>(R.id.et_sticker).setLocalTextColor(tmpColor.color)
                    }
                    R.id.iv_bottom -> {
                        val tmpColor = adapter.selectBottom(position1)
                        tmpColor?.let {
                            requireView().findViewById<StrokeTextView>(R.id.et_sticker).setLocalTextColor(tmpColor.color)
                        }
                    }
                }
            }
            rvColors.adapter = adapter

            val seekbar = view.findViewById<SeekBar>(R.id.seekbar)
            seekbar.max = 100
            // Maps alpha from 0..1 onto 0..100. For example, 0.37 gives 37, and the default of 1f
            // gives 100.
            seekbar.progress = ((textSticker?.textAlpha ?: 1f) * 100).toInt()
            seekbar.setOnSeekBarChangeListener(TextStickerDialogColorAdapterBuildTextColorViewClosure3(this@TextStickerDialog))
            // The minus and plus buttons move the bar in steps of 5, clamped to 0..100. Setting
            // the progress triggers the bar's change listener, just as dragging does.
            view.findViewById<ImageView>(R.id.ic_decrease).setOnClickListener {
                seekbar.progress = Math.max(0, seekbar.progress - 5)
            }
            view.findViewById<ImageView>(R.id.ic_increase).setOnClickListener {
                seekbar.progress = Math.min(100, seekbar.progress + 5)
            }
            return view
        }

        /**
         * Same layout as the text-colour page, except that a transparent entry is inserted at
         * index 0. That entry is selected when the background is transparent, which is also the
         * default for a new sticker.
         */
        private fun buildBgColorView(container: ViewGroup): View {
            val view = LayoutInflater.from(container.context).inflate(R.layout.layout_text_bg_color, container, false)
            val rvColors = view.findViewById<RecyclerView>(R.id.rv_color)
            rvColors.layoutManager = LinearLayoutManager(container.context, LinearLayoutManager.HORIZONTAL, false)
            //设置背景色
            val colors = ArrayList<StickerColor>()
            val bgColor = textSticker?.backgroundColor ?: Color.TRANSPARENT
            for (color in stickerColors) {
                val tmpC = color.copy()
                if (bgColor == tmpC.color) {
                    tmpC.clicked = true
                }
                colors.add(tmpC)
            }
            // Inserting the entry shifts the pairing. For example, 9 palette colours become 10
            // entries and 5 full pairs, with transparent on top of the first column.
            colors.add(0, StickerColor(Color.TRANSPARENT).apply { clicked = bgColor == Color.TRANSPARENT })
            val rowNum = colors.size / 2
            val isOddLeft = colors.size % 2 != 0
            val colorList = ArrayList<Pair<StickerColor, StickerColor?>>()
            if (rowNum > 0) {
                for (i in 0 until rowNum) {
                    colorList.add(Pair(colors[i * 2], colors[i * 2 + 1]))
                }
            }
            if (isOddLeft) {
                colorList.add(Pair(colors[rowNum * 2], null))
            }
            val adapter = StickerColorAdapter(colorList)
            adapter.setShowNoneView(true)
            adapter.addChildClickViewIds(R.id.iv_top, R.id.iv_bottom)
            adapter.setOnItemChildClickListener { _, view1, position1 ->
                when (view1.id) {
                    R.id.iv_top -> {
                        val tmpColor = adapter.selectTop(position1)
                        requireView().findViewById<StrokeTextView>(R.id.et_sticker).setLocalBackgroundColor(tmpColor.color)
                    }
                    R.id.iv_bottom -> {
                        val tmpColor = adapter.selectBottom(position1)
                        tmpColor?.let {
                            requireView().findViewById<StrokeTextView>(R.id.et_sticker).setLocalBackgroundColor(tmpColor.color)
                        }
                    }
                }
            }
            rvColors.adapter = adapter
            val seekbar = view.findViewById<SeekBar>(R.id.seekbar)
            seekbar.max = 100
            seekbar.progress = ((textSticker?.backgroundAlpha ?: 1f) * 100).toInt()
            seekbar.setOnSeekBarChangeListener(TextStickerDialogColorAdapterBuildBgColorViewClosure4(this@TextStickerDialog))
            view.findViewById<ImageView>(R.id.ic_decrease).setOnClickListener {
                seekbar.progress = Math.max(0, seekbar.progress - 5)
            }
            view.findViewById<ImageView>(R.id.ic_increase).setOnClickListener {
                seekbar.progress = Math.min(100, seekbar.progress + 5)
            }
            return view
        }

        /**
         * Same pairing as the background page, with transparent first, plus a second bar for
         * stroke width whose maximum is 10 dp in pixels.
         */
        private fun buildStrokeView(container: ViewGroup): View {
            val view = LayoutInflater.from(container.context).inflate(R.layout.layout_text_stroke, container, false)
            val rvColors = view.findViewById<RecyclerView>(R.id.rv_color)
            rvColors.layoutManager = LinearLayoutManager(container.context, LinearLayoutManager.HORIZONTAL, false)

            //设置描边色
            val colors = ArrayList<StickerColor>()
            val mStrokeColor = textSticker?.strokeColor ?: Color.TRANSPARENT
            for (color in stickerColors) {
                val tmpC = color.copy()
                if (mStrokeColor == tmpC.color) {
                    tmpC.clicked = true
                }
                colors.add(tmpC)
            }
            colors.add(0, StickerColor(Color.TRANSPARENT).apply { clicked = mStrokeColor == Color.TRANSPARENT })
            val rowNum = colors.size / 2
            val isOddLeft = colors.size % 2 != 0
            val colorList = ArrayList<Pair<StickerColor, StickerColor?>>()
            if (rowNum > 0) {
                for (i in 0 until rowNum) {
                    colorList.add(Pair(colors[i * 2], colors[i * 2 + 1]))
                }
            }
            if (isOddLeft) {
                colorList.add(Pair(colors[rowNum * 2], null))
            }
            val adapter = StickerColorAdapter(colorList)
            adapter.setShowNoneView(true)
            adapter.addChildClickViewIds(R.id.iv_top, R.id.iv_bottom)
            adapter.setOnItemChildClickListener { _, view1, position1 ->
                when (view1.id) {
                    R.id.iv_top -> {
                        val tmpColor = adapter.selectTop(position1)
                        requireView().findViewById<StrokeTextView>(R.id.et_sticker).setStrokeColor(tmpColor.color)
                    }
                    R.id.iv_bottom -> {
                        val tmpColor = adapter.selectBottom(position1)
                        tmpColor?.let {
                            requireView().findViewById<StrokeTextView>(R.id.et_sticker).setStrokeColor(tmpColor.color)
                        }
                    }
                }
            }
            rvColors.adapter = adapter
            val seekbarAlpha = view.findViewById<SeekBar>(R.id.seekbar)
            seekbarAlpha.max = 100
            seekbarAlpha.progress = ((textSticker?.strokeAlpha ?: 1f) * 100).toInt()
            seekbarAlpha.setOnSeekBarChangeListener(TextStickerDialogColorAdapterBuildStrokeViewClosure4(this@TextStickerDialog))
            val widthSeek = view.findViewById<SeekBar>(R.id.seekbar_width)
            widthSeek.max = UiUtils.dp2px(container.context, 10)
            // The default stroke width of 0 gives a starting progress of 0.
            widthSeek.progress = ((textSticker?.strokeWidth ?: 0).toFloat() / widthSeek.max * 100).toInt()
            widthSeek.setOnSeekBarChangeListener(TextStickerDialogColorAdapterBuildStrokeViewClosure5(this@TextStickerDialog, widthSeek))
            return view
        }

        /**
         * Same pairing as the background page, with transparent first, plus an offset bar whose
         * maximum is 20 dp in pixels.
         */
        private fun buildShadowView(container: ViewGroup): View {
            val view = LayoutInflater.from(container.context).inflate(R.layout.layout_text_shadow, container, false)
            val rvColors = view.findViewById<RecyclerView>(R.id.rv_color)
            rvColors.layoutManager = LinearLayoutManager(container.context, LinearLayoutManager.HORIZONTAL, false)

            //设置阴影色
            val colors = ArrayList<StickerColor>()
            val mShadowColor = textSticker?.shadowColor ?: Color.TRANSPARENT
            for (color in stickerColors) {
                val tmpC = color.copy()
                if (mShadowColor == tmpC.color) {
                    tmpC.clicked = true
                }
                colors.add(tmpC)
            }
            colors.add(0, StickerColor(Color.TRANSPARENT).apply { clicked = mShadowColor == Color.TRANSPARENT })
            val rowNum = colors.size / 2
            val isOddLeft = colors.size % 2 != 0
            val colorList = ArrayList<Pair<StickerColor, StickerColor?>>()
            if (rowNum > 0) {
                for (i in 0 until rowNum) {
                    colorList.add(Pair(colors[i * 2], colors[i * 2 + 1]))
                }
            }
            if (isOddLeft) {
                colorList.add(Pair(colors[rowNum * 2], null))
            }
            val adapter = StickerColorAdapter(colorList)
            adapter.setShowNoneView(true)
            adapter.addChildClickViewIds(R.id.iv_top, R.id.iv_bottom)
            adapter.setOnItemChildClickListener { _, view1, position1 ->
                when (view1.id) {
                    R.id.iv_top -> {
                        val tmpColor = adapter.selectTop(position1)
                        requireView().findViewById<StrokeTextView>(R.id.et_sticker).setShadowColor(tmpColor.color)
                    }
                    R.id.iv_bottom -> {
                        val tmpColor = adapter.selectBottom(position1)
                        tmpColor?.let {
                            requireView().findViewById<StrokeTextView>(R.id.et_sticker).setShadowColor(tmpColor.color)
                        }
                    }
                }
            }
            rvColors.adapter = adapter
            val seekbarAlpha = view.findViewById<SeekBar>(R.id.seekbar)
            seekbarAlpha.max = 100
            seekbarAlpha.progress = ((textSticker?.shadowAlpha ?: 1f) * 100).toInt()
            seekbarAlpha.setOnSeekBarChangeListener(TextStickerDialogColorAdapterBuildShadowViewClosure4(this@TextStickerDialog))
            val offsetSeek = view.findViewById<SeekBar>(R.id.seekbar_offset)
            offsetSeek.max = UiUtils.dp2px(container.context, 20)
            // The default shadow offset of 0f gives a starting progress of 0.
            offsetSeek.progress = ((textSticker?.shadowOffset ?: 0f) / offsetSeek.max * 100).toInt()
            offsetSeek.setOnSeekBarChangeListener(TextStickerDialogColorAdapterBuildShadowViewClosure5(this@TextStickerDialog, offsetSeek))
            return view
        }

    }

    /**
     * Layout inflated by BaseDialog for this dialog; it holds every view ID used above.
     */
    override fun setUpLayoutId(): Int = R.layout.layout_text_sticker

}
