/*
 * Tells the user that their profile is being reviewed, with the 24-hour completion promise shown
 * in orange. The back button closes the page, and the modify button starts profile filling again
 * at FillInfo1Activity.
 */
package com.vallazo.fs.activity

import android.text.Html
import android.view.View
import android.widget.TextView

import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.R

/**
 * 审核中提示页
 *
 */
class AuditingActivity : DataLoadActivity(), View.OnClickListener {

    private lateinit var mTvHint: TextView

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

        mTvHint = findViewById<TextView>(R.id.auditing_tv_hint)
        // Html.fromHtml colours only the text inside the font tag; the rest keeps the TextView's
        // own colour.
        val hint = "您的个人详细资料在审核中，我们会在自<font color=#FF6600>资料提交后24小时内完成审核</font>，谢谢！"
        mTvHint.text = Html.fromHtml(hint)
    }

    /**
     * 设置控件监听器
     *
     */
    private fun setListener() {
        val ids = intArrayOf(R.id.btn_back, R.id.auditing_btn_modify_info)
        for (i in ids.indices) {
            findViewById<View>(ids[i]).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish() // 返回上一页
            // No extras are passed, so FillInfo1Activity gets no data from this page.
            R.id.auditing_btn_modify_info -> switchActivityAndFinish(FillInfo1Activity::class.java, null)
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_auditing
    }
}
