/*
 * Hosts a single GifListFragment inside layout_my_gif; both the back label and the system back key
 * finish the activity.
 */
package com.peltator.gif.ui.activity

import android.widget.TextView
import com.common.component.base.BaseActivity
import com.common.component.base.BaseFragment
import com.peltator.gif.R
import com.peltator.gif.ui.fragment.GifListFragment

class MyGifActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_my_gif

    override fun initData() {
    }

    override fun initView() {
        replace(GifListFragment.newInstance())
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_my_gif_back).setOnClickListener {
            finish()
        }
    }

    /**
     * The transaction is added to the back stack, but onBackPressed finishes the activity instead
     * of popping that entry.
     */
    private fun replace(fragment: BaseFragment) {
        supportFragmentManager.beginTransaction()
                .replace(R.id.layout_my_gif, fragment)
                .addToBackStack(null)
                .commit()
    }

    override fun onBackPressed() {
        finish()
    }

}
