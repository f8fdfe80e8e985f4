/*
 * Gives activities a fixed start-up order: the layout from layoutId() is set first, then the
 * status bar, then initView, initData and initListener, so views exist before data and listeners
 * use them. The status-bar helper it creates is destroyed with the activity.
 */
package com.common.component.base

import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import com.gyf.barlibrary.ImmersionBar

abstract class BaseActivity : AppCompatActivity() {

    protected var mImmersionBar: ImmersionBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        setStatusBar()
        initView()
        initData()
        initListener()
    }

    /** the status bar: white, dark font; screens with their own bar override it */
    open fun setStatusBar() {
        mImmersionBar = ImmersionBar.with(this).statusBarColor("#FFFFFF").statusBarDarkFont(true, 0.2f)
        mImmersionBar?.init()
    }

    /**
     * Casts the found view to the caller's type and throws if the id is not in the layout.
     */
    fun <T : View> fv(@IdRes id: Int): T = findViewById<T>(id)!!

    abstract fun layoutId(): Int

    abstract fun initView()

    abstract fun initData()

    abstract fun initListener()

    override fun onDestroy() {
        super.onDestroy()
        mImmersionBar?.destroy()
    }
}
