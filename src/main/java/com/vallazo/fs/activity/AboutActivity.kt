/*
 * Shows a static about page. Once init runs, the page gets a light status bar and the version
 * label, and the back button closes it. It sends no requests of its own, so initParams and
 * disposeResult only fill the base-class hooks.
 */
package com.vallazo.fs.activity

import android.view.View
import android.widget.TextView

import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.constants.API
import com.vallazo.fs.model.MParam

/**
 * 关于我们页
 *
 */
class AboutActivity : DataLoadActivity(), View.OnClickListener {

    private lateinit var mTvVersion: TextView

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

        mTvVersion = findViewById<TextView>(R.id.about_tv_version)
        // The label is the build's version name with a lowercase v in front.
        mTvVersion.text = "v" + F.VERSION_NAME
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

    /**
     * No API is handled here, so any request leaves param unchanged.
     */
    override fun initParams(param: MParam) {
        val api = param.api
        when (api) {
            else -> {
            }
        }
    }

    /**
     * 处理请求结果
     */
    override fun disposeResult(api: API, response: String?) {
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_about
    }
}
