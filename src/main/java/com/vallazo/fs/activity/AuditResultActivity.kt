/*
 * Tells the user that their profile failed review and shows the rejection reason taken from the
 * current user's remark. The modify button sends them back to the first profile-filling step to
 * correct it. It makes no requests, so the inherited parameter hook is empty and the result hook
 * only shows a failure toast.
 */
package com.vallazo.fs.activity

import android.text.Html
import android.view.View
import android.widget.TextView

import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.constants.API
import com.vallazo.fs.model.MParam

/**
 * 资料审核提示页
 */
class AuditResultActivity : DataLoadActivity(), View.OnClickListener {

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

        mTvHint = findViewById<TextView>(R.id.audit_result_tv_hint)
        // The remark is placed inside a font tag, so Html.fromHtml colours only the reason and its
        // trailing exclamation mark orange. The text around it keeps the TextView's own colour.
        val hint = "您的个人资料没有通过审核，原因是：<font color=#FF6600>" + F.mUser.remark + "！</font>请修改补充资料再提交审核，谢谢！我们相信百分之一千的认真，就会遇到百分之一千认真的缘分。"
        mTvHint.text = Html.fromHtml(hint);
    }

    /**
     * 设置控件监听器
     *
     */
    private fun setListener() {
        val ids = intArrayOf(R.id.btn_back, R.id.audit_result_btn_modify_info)
        for (i in ids.indices) {
            findViewById<View>(ids[i]).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish() // 返回上一页
            // Correcting the profile starts again at FillInfo1Activity through
            // switchActivityAndFinish, and no extras are passed.
            R.id.audit_result_btn_modify_info -> switchActivityAndFinish(FillInfo1Activity::class.java, null)
        }
    }

    override fun initParams(param: MParam) {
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
        return R.layout.activity_audit_result
    }
}
