/*
 * Shows the terms of service from a bundled HTML file in an Html5Webview. The page has a light
 * status bar and a back button that finishes it.
 */
package com.vallazo.fs.activity

import android.view.View

import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.R
import com.vallazo.fs.view.Html5Webview

/**
 * 服务条款页
 *
 */
class AgreementActivity : DataLoadActivity(), View.OnClickListener {

    private lateinit var mWebView: Html5Webview

    override fun init() {
        initView()
        setListener()
    }

    /**
     * 初始化控件布局
     *
     */
    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)

        val webview = findViewById<Html5Webview>(R.id.agreement_web_view)
        webview.loadUrl("file:///android_asset/agreement.html")
        mWebView = webview
    }

    /**
     * 设置控件监听器
     *
     */
    private fun setListener() {
        val ids = intArrayOf(R.id.btn_back)
        for (i in ids.indices) {
            findViewById<View>(ids[i]).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_agreement
    }
}
