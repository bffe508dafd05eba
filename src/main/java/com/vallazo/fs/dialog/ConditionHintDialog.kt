/*
 * Shows a condition prompt that cannot be cancelled, with an agreement checkbox, an underlined
 * agreement link, and confirm and disagree buttons. setListener routes all three clickable views
 * to onClick, which forwards each choice to OnConditionHintActionListener. Confirm goes through
 * only when the checkbox is ticked. Disagree always closes the dialog. Tapping the agreement link
 * leaves the dialog open so the user can come back and tick the box.
 */
package com.vallazo.fs.dialog

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.vallazo.common.dialog.BaseDialog
import com.vallazo.common.dialog.effects.EffectsType
import com.vallazo.common.util.MToast
import com.vallazo.fs.R

/**
 * 互助条件提示弹框
 */
class ConditionHintDialog(context: Context) : BaseDialog(context, R.style.DialogTheme_), View.OnClickListener {

    private var mListener: OnConditionHintActionListener? = null

    private var mCbAgree: CheckBox? = null
    private var mTvAgreement: TextView? = null

    override fun getLayoutResID(): Int {
        return R.layout.condition_hint_dialog
    }

    override fun initEffectsType(): EffectsType? {
        return null
    }

    override fun initView() {
        mainView = findViewById(R.id.main)
        // The back key and outside taps are both disabled, so the dialog closes only through
        // confirm or disagree.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        mCbAgree = findViewById<CheckBox>(R.id.condition_hint_cb_agree)
        mTvAgreement = findViewById<TextView>(R.id.condition_hint_tv_agreement)
        // The underline flag is added to the paint's flags, keeping anti-aliasing and the rest.
        mTvAgreement?.paint?.let { it.flags = it.flags or Paint.UNDERLINE_TEXT_FLAG }
    }

    override fun setListener() {
        super.setListener()
        val ids = intArrayOf(R.id.condition_hint_tv_agreement
                , R.id.condition_hint_btn_confirm, R.id.condition_hint_btn_disagree)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.condition_hint_tv_agreement -> {
                mListener?.onConditionAgreement()
            }
            R.id.condition_hint_btn_confirm -> {
                // An unbound checkbox and an unticked one both count as not agreed. A toast asks
                // the user to read and accept the agreement, and the dialog stays open without
                // calling the listener.
                if (mCbAgree == null || !mCbAgree!!.isChecked) {
                    MToast.showText(mContext, "请阅读并同意《用户协议与隐私声明》")
                    return
                }
                mListener?.onConditionConfirm()
                dismiss()
            }
            R.id.condition_hint_btn_disagree -> {
                mListener?.onConditionDisagree()
                dismiss()
            }
        }
    }

    fun setOnConditionHintActionListener(listener: OnConditionHintActionListener) {
        mListener = listener
    }

    interface OnConditionHintActionListener {
        fun onConditionAgreement()
        fun onConditionConfirm()
        fun onConditionDisagree()
    }
}
