/*
 * Hosts a GifDetailFragment for the path passed through launch under the GifConstants.DIR_GIF key.
 * Back closes the whole activity instead of popping the fragment. The home icon opens
 * BottomTabActivity and finishes this screen.
 */
package com.peltator.gif.ui.activity

import android.content.Context
import android.content.Intent
import com.common.component.base.BaseActivity
import com.common.component.base.BaseFragment
import com.peltator.gif.R
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.ui.fragment.GifDetailFragment
import kotlinx.android.synthetic.main.activity_gif_detail.*

class GifDetailActivity : BaseActivity() {

    override fun initData() {

    }

    override fun layoutId() = R.layout.activity_gif_detail

    override fun initView() {
        // The path may be null when the extra is missing; it is handed to the fragment unchanged.
        val gifPath = intent.getStringExtra(GifConstants.DIR_GIF)
        replace(GifDetailFragment.newInstance(gifPath))
    }

    override fun initListener() {
        tv_gif_detail_back.setOnClickListener {
            finish()
        }

        iv_home.setOnClickListener {
            startActivity(Intent(this@GifDetailActivity, BottomTabActivity::class.java))
            finish()
        }
    }

    // The transaction goes on the back stack, but onBackPressed finishes the activity, so back
    // never returns to an empty container.
    private fun replace(fragment: BaseFragment) {
        supportFragmentManager.beginTransaction().replace(R.id.layout_gif_detail, fragment)
                .addToBackStack(null).commit()
    }

    override fun onBackPressed() {
        finish()
    }

    companion object {
        /**
         * Puts the path under the same key that initView reads.
         */
        fun launch(context: Context, gifPath: String?) {
            val intent = Intent(context, GifDetailActivity::class.java)
            intent.putExtra(GifConstants.DIR_GIF, gifPath)
            context.startActivity(intent)
        }
    }
}
