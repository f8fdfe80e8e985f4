/*
 * Shows a titled agreement page in a WebView, taking the title and URL from the intent extras. The
 * back key steps back through the page history before it leaves, and the WebView is destroyed
 * together with the activity.
 */
package com.peltator.user.login

import android.view.KeyEvent
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.common.component.base.BaseActivity
import com.peltator.user.Constants
import com.peltator.user.R

/**
 * 协议页（隐私协议、用户协议、VIP协议）：标题 key_title，网页地址 key_policy
 */
class ProtocolActivity : BaseActivity() {

    private lateinit var mWebView: WebView

    override fun layoutId(): Int = R.layout.activity_protocol

    override fun initView() {
        fv<TextView>(R.id.tv_protocol_title).text = intent.getStringExtra(Constants.KEY_TITLE).orEmpty()
        mWebView = fv(R.id.wv_protocol)
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        mWebView.webViewClient = WebViewClient()
    }

    override fun initData() {
        val url = intent.getStringExtra(Constants.KEY_POLICY)
        // Without a URL the page stays blank.
        if (!url.isNullOrEmpty()) {
            mWebView.loadUrl(url)
        }
    }

    override fun initListener() {
        fv<ImageView>(R.id.iv_protocol_back).setOnClickListener { finish() }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        mWebView.destroy()
        super.onDestroy()
    }
}
