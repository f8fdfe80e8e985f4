/*
 * Shows the privacy pop-up first and runs every SDK setup step only inside its callback, so
 * nothing starts before that callback fires. The callback requests device ids, which come back
 * through onIdsValid, and starts the ad SDK. It also fetches kv data and initialises Umeng with
 * the install channel. After that it schedules a move to BottomTabActivity. Home and Back are
 * consumed while this screen is shown.
 */
package com.peltator.gif.ui.activity

import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.KeyEvent

import com.common.component.base.BaseActivity
import com.common.component.umeng.UmengEvent
import com.leon.channel.helper.ChannelReaderUtil
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.utils.OaidHelper

class SplashActivity : BaseActivity(), OaidHelper.AppIdsUpdater {

    override fun layoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initView() {
        showPrivacyDialog()
    }

    override fun initData() {

    }

    override fun initListener() {

    }

    private fun showPrivacyDialog() {
        GifApplication.commonService.showPrivacyPop(this, ChannelReaderUtil.getChannel(this)) {
            OaidHelper(this).getDeviceIds(this,true,false,false)
            GifApplication.commonService.initAppLovinAdSdk(this) {
                // Ad slots 0 and 1 are loaded only after the ad SDK reports that it has
                // initialised.
                GifApplication.commonService.loadAd(this, 0)
                GifApplication.commonService.loadAd(this, 1)
            }
            GifApplication.commonService.getKvData()
            // A null channel becomes an empty string, and preInit must run before init.
            UmengEvent.preInit(this, ChannelReaderUtil.getChannel(this) ?: "")
            UmengEvent.init(this, ChannelReaderUtil.getChannel(this) ?: "")
            loadSplash()
        }
    }

    private fun loadSplash() {
        // The no-argument Handler uses the current thread's looper, so next() runs on the main
        // thread after 1500 ms.
        Handler().postDelayed({
            next()
        }, 1500)
    }

    private fun next() {
        // The delayed post can still fire after the activity has started finishing. This guard
        // stops it from starting BottomTabActivity in that case.
        if (isFinishing) return
        val intent = Intent(this, BottomTabActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        return if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) true else super.onKeyDown(keyCode, event)
    }

    override fun onIdsValid(ids: String?) {
        Log.e("-------","onIdsValid $ids")
    }
}
