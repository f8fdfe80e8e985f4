/*
 * Shows a help page in a WebView with JavaScript enabled; the back icon closes the screen, and
 * startActivity in the companion opens it from any Context.
 */
package com.peltator.gif.ui.activity

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.AppCompatImageView
import com.common.component.base.BaseActivity
import com.peltator.gif.R

/**
 * 教程
 */
class CourseActivity : BaseActivity() {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, CourseActivity::class.java))
        }
    }

    override fun initListener() {
        findViewById<AppCompatImageView>(R.id.back)!!.setOnClickListener { finish() }
    }

    val url = "http://course-site.example/help/android#"
    override fun initView() {
        findViewById<WebView>(R.id.webView)!!.settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView)!!.loadUrl(url)
        // With a WebViewClient set, links the page opens load inside this WebView instead of being
        // handed to another app.
        findViewById<WebView>(R.id.webView)!!.webViewClient = WebViewClient()
    }

    override fun initData() {

    }

    override fun layoutId() = R.layout.activity_course

}
