/*
 * Wraps a MyRoomFragment declared in the layout, turning on its back control, and hands every
 * activity result to commonService's QQ login handler.
 */
package com.peltator.gif.ui.activity

import android.content.Intent
import com.common.component.base.BaseActivity
import com.peltator.gif.app.GifApplication
import com.peltator.gif.R
import com.peltator.gif.ui.fragment.MyRoomFragment

class MyRoomActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_my_room

    override fun initView() {
        // Looks the fragment up by R.id.fragment; if it is missing or of another type, showBack is
        // skipped.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment)
        if (fragment is MyRoomFragment) {
            fragment.showBack()
        }
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded whatever the resultCode is, unlike MainActivity, which filters on RESULT_OK.
        GifApplication.commonService.qqLoginOnActivityResult(requestCode, resultCode, data)
    }
}
