/*
 * Shows a prompt with a fill-in button and a disagree button, and reports the choice through
 * OnCompleteInfoActionListener. The base dialog calls getLayoutResID, initView and setListener;
 * setListener wires both buttons to onClick, which calls the listener and then closes the dialog.
 */
package com.vallazo.fs.dialog

import android.content.Context
import android.view.View
import com.vallazo.common.dialog.BaseDialog
import com.vallazo.common.dialog.effects.EffectsType
import com.vallazo.fs.R

/**
 * 完善个人资料提示对话框
 */
class CompleteInfoDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var mListener: OnCompleteInfoActionListener? = null

    override fun getLayoutResID(): Int {
        return R.layout.complete_info_dialog
    }

    override fun initEffectsType(): EffectsType? {
        return null
    }

    override fun initView() {
        mainView = findViewById(R.id.main)
    }

    override fun setListener() {
        super.setListener()
        val ids = intArrayOf(R.id.complete_info_btn_fill, R.id.complete_info_btn_disagree)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    /**
     * Either button closes the dialog even when no listener was set, because the listener call is
     * null-safe.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.complete_info_btn_fill -> {
                mListener?.onCompleteInfoConfirm()
                dismiss()
            }

            R.id.complete_info_btn_disagree -> {
                mListener?.onCompleteInfoDisagree()
                dismiss()
            }
        }
    }

    fun setOnCompleteInfoActionListener(listener: OnCompleteInfoActionListener) {
        mListener = listener
    }

    interface OnCompleteInfoActionListener {
        fun onCompleteInfoConfirm()
        fun onCompleteInfoDisagree()
    }
}
