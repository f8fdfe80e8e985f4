/*
 * Hosts a TemplateFragment created with newInstance(true) under a transparent status bar with dark
 * icons, and logs an analytics event when the page is shown and when its back icon closes it.
 */
package com.peltator.gif.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import com.common.component.base.BaseActivity
import com.common.component.umeng.UmengEvent
import com.gyf.barlibrary.ImmersionBar
import com.peltator.gif.R
import com.peltator.gif.ui.fragment.TemplateFragment

class EasterEggEventActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_easter_egg_event

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            UmengEvent.onEvent("activity_page_61_close")
            finish()
        }
    }

    override fun setStatusBar() {
        // "#00000000" has zero alpha, so the layout shows through the status bar.
        mImmersionBar = ImmersionBar.with(this)
            .statusBarColor("#00000000")
            .statusBarDarkFont(true, 0.2f)
        mImmersionBar?.init()
    }

    override fun initView() {
        UmengEvent.onEvent("activity_page_61_show")
        // replace swaps out any fragment already in the container, and commitAllowingStateLoss
        // does not throw if state has already been saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.layoutFragment, TemplateFragment.newInstance(true)).commitAllowingStateLoss()
    }

    override fun initData() {

    }

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, EasterEggEventActivity::class.java))
        }
    }
}
