/*
 * Hosts the feedback web page in an AgentWeb view. initView builds the page URL from device info
 * plus any stored nickname and openid, then loads it. Back keys and the pause, resume and destroy
 * lifecycle are forwarded to the same AgentWeb instance.
 */
package com.peltator.user.login

import android.view.KeyEvent
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.common.component.base.BaseActivity
import com.common.component.utils.PreferencesUtil
import com.common.component.utils.SystemUtil
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.peltator.user.Constants
import com.peltator.user.R

class FeedbackActivity : BaseActivity() {

    private lateinit var mAgentWeb: AgentWeb

    override fun layoutId(): Int = R.layout.activity_feedback

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_close)!!.setOnClickListener {
            finish()
        }
    }

    override fun initView() {
        initWebView()
    }

    private fun initWebView() {
        var feedbackUrl = Constants.FEEDBACK_URL
        // Example result: FEEDBACK_URL?clientInfo=<brand> <model>&clientVersion=<code>&os=Android
        // <release>, with nickname and openid appended below when present.
        feedbackUrl += "?clientInfo=${SystemUtil.getDeviceBrand()} ${SystemUtil.getSystemModel()}"+
                "&clientVersion=${SystemUtil.getVersionCode(this)}"+
                "&os=Android ${SystemUtil.getSystemVersion()}"
        var nickname = PreferencesUtil.getString("nickname")
        // Empty preference values skip the parameter entirely rather than sending an empty one.
        if(nickname.isNotEmpty()){
            feedbackUrl += "&nickname=$nickname"
        }
        var openid = PreferencesUtil.getString(Constants.KEY_OPENID)
        if(openid.isNotEmpty()){
            feedbackUrl += "&openid=$openid"
        }
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(findViewById<LinearLayout>(R.id.fl_web), LinearLayout.LayoutParams(-1, -1))
            .useDefaultIndicator(ContextCompat.getColor(this, R.color.main_color_red), 2)
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)//不允许打开其他应用
            .interceptUnkownUrl() //拦截找不到相关页面的Scheme
            .createAgentWeb()
            .ready()
            .go(feedbackUrl)

        // JavaScript and DOM storage are enabled on the settings of the view that go() has just
        // started loading.
        mAgentWeb.agentWebSettings.webSettings.javaScriptEnabled = true
        mAgentWeb.agentWebSettings.webSettings.domStorageEnabled = true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key first goes to AgentWeb, which can step back in page history; only if it
        // declines does the activity handle the key.
        return mAgentWeb.handleKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        // Each lifecycle hook relies on mAgentWeb having been assigned in initView.
        mAgentWeb.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        mAgentWeb.webLifeCycle?.onDestroy()
        super.onDestroy()
    }

    override fun initData() {

    }

    override fun setStatusBar() {

    }
}
