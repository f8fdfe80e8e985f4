/*
 * Builds a no-title dialog whose content the subclass supplies: onCreateView inflates
 * setUpLayoutId() and passes the root to convertView, and onStart copies the stored settings onto
 * the window once the framework has shown it. The chainable setters only store values, so they
 * take effect when set before show() or before the next onStart. The back key goes to onKeyBack
 * instead of the dialog's own cancel.
 */
package com.common.component.base

import android.content.DialogInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A DialogFragment laid out by setUpLayoutId() and filled by convertView(); the chainable setters size and
 * place its window (sizes and margins in dp, -1 = match parent).
 * One that the system brings back (after a rotation, or in a process it had killed) has lost what its caller
 * handed it (views, listeners, the companion's fields, these settings), so it closes without building its view.
 */
abstract class BaseDialog : DialogFragment() {

    /**
     * Sizes are in dp and are read in initParams. A width above 0 is that many dp, 0 is the screen
     * width less margin on both sides, and below 0 fills the parent. A height above 0 is dp, 0
     * wraps the content, and below 0 fills. margin only counts when width is 0.
     */
    private var margin = 0
    private var width = 0
    private var height = 0
    /**
     * Copied to the window's dimAmount on every onStart; 0 leaves what is behind undimmed.
     */
    private var dimAmount = 0.5f
    private var showBottom = false
    /**
     * Becomes isCancelable, so false stops a touch outside from closing the dialog; the back key
     * is consumed by initParams either way.
     */
    private var outCancel = true
    private var focusAble = false
    private var offsetY = 0
    /**
     * While it stays at SOFT_INPUT_STATE_UNSPECIFIED, the window's soft-input mode is not touched.
     */
    private var softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
    private var onDismissListener: DialogInterface.OnDismissListener? = null

    /**
     * 0 keeps the theme's window animations; any other value is passed to setWindowAnimations.
     */
    @StyleRes
    private var animStyle = 0

    @LayoutRes
    abstract fun setUpLayoutId(): Int

    abstract fun convertView(holder: ViewHolder, dialog: BaseDialog)

    /** the back key, while the dialog shows */
    abstract fun onKeyBack()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme 0 keeps the default dialog theme; the style has to be set here, before the dialog
        // is built.
        setStyle(STYLE_NO_TITLE, 0)
        if (savedInstanceState != null) {
            // With showsDialog off, no Dialog is created for a restored instance, so dialog stays
            // null and initParams returns at once.
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Pairs with the check in onCreate: a restored instance never calls setUpLayoutId or
        // convertView.
        if (savedInstanceState != null) return null
        val view = inflater.inflate(setUpLayoutId(), container, false)
        // convertView runs before the view is returned, so the subclass binds its views once for
        // each created view.
        convertView(ViewHolder.create(view), this)
        return view
    }

    override fun onStart() {
        super.onStart()
        // super.onStart shows the dialog, so the window exists here; the settings are applied
        // again on every start, for example after coming back from the background.
        initParams()
    }

    private fun initParams() {
        val window = dialog?.window ?: return
        // Consuming the ACTION_UP of back keeps it from reaching Dialog's own back handling, which
        // would cancel it; every other key and action returns false and goes on as usual.
        dialog?.setOnKeyListener { _: DialogInterface, keyCode: Int, event: KeyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                onKeyBack()
                true
            } else false
        }
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        window.setBackgroundDrawableResource(android.R.color.transparent)
        val lp = window.attributes
        lp.dimAmount = dimAmount
        if (showBottom) lp.gravity = Gravity.BOTTOM
        // With BOTTOM gravity, a positive y lifts the dialog up from the bottom edge.
        lp.y = offsetY
        lp.width = when {
            width > 0 -> dp2px(width)
            // Example at xxhdpi (3 px per dp) on a 1080 px screen with margin 16: 1080 − 2 × 48 =
            // 984 px.
            width == 0 -> resources.displayMetrics.widthPixels - 2 * dp2px(margin)
            else -> WindowManager.LayoutParams.MATCH_PARENT
        }
        lp.height = when {
            height > 0 -> dp2px(height)
            height == 0 -> WindowManager.LayoutParams.WRAP_CONTENT
            else -> WindowManager.LayoutParams.MATCH_PARENT
        }
        if (animStyle != 0) window.setWindowAnimations(animStyle)
        if (focusAble) window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        if (softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) window.setSoftInputMode(softInputMode)
        // Assigning the attributes back is what makes the window apply the changed width, height,
        // gravity, y and dim.
        window.attributes = lp
        isCancelable = outCancel
    }

    /**
     * Truncates toward zero: 5 dp at a density of 2.625 is 13.125, which gives 13 px.
     */
    private fun dp2px(dp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics).toInt()

    fun setMargin(margin: Int): BaseDialog = apply { this.margin = margin }

    fun setSize(width: Int, height: Int): BaseDialog = apply { this.width = width; this.height = height }

    fun setDimAmout(dimAmount: Float): BaseDialog = apply { this.dimAmount = dimAmount }

    fun setShowBottom(showBottom: Boolean): BaseDialog = apply { this.showBottom = showBottom }

    fun setOutCancel(outCancel: Boolean): BaseDialog = apply { this.outCancel = outCancel }

    fun setAnimStyle(@StyleRes animStyle: Int): BaseDialog = apply { this.animStyle = animStyle }

    fun setFocusAble(focusAble: Boolean): BaseDialog = apply { this.focusAble = focusAble }

    fun setOffsetY(offsetY: Int): BaseDialog = apply { this.offsetY = offsetY }

    fun getOffsetY(): Int = offsetY

    /** the tool is left without applying: closes the dialog (subclasses put their state back first) */
    open fun onCancel() {
        dismissAllowingStateLoss()
    }

    /** the window's soft-input mode (WindowManager.LayoutParams.SOFT_INPUT_*) */
    fun setSoftInputMode(mode: Int): BaseDialog = apply { this.softInputMode = mode }

    /** told when the dialog closes */
    fun setOnDismissListener(listener: DialogInterface.OnDismissListener?): BaseDialog =
        apply { this.onDismissListener = listener }

    /** true while the dialog is on screen */
    val isShowing: Boolean
        get() = dialog?.isShowing == true

    /**
     * The listener is a plain field, so an instance recreated by the system has none and reports
     * nothing.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss(dialog)
    }

    fun show(manager: FragmentManager?): BaseDialog = apply {
        // The tag is the current time in ms, so each show gets a new tag. A null manager does
        // nothing, and the dialog is still returned. super.show commits normally, which throws
        // IllegalStateException once the activity's state is saved; showAllowingStateLoss covers
        // that case.
        manager?.let { super.show(it, System.currentTimeMillis().toString()) }
    }

    fun showAllowingStateLoss(manager: FragmentManager?): BaseDialog = apply {
        // Adds the fragment and commits allowing state loss, so it can run after
        // onSaveInstanceState.
        manager?.beginTransaction()?.add(this, System.currentTimeMillis().toString())?.commitAllowingStateLoss()
    }
}
