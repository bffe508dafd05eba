/*
 * Lets the user pick a report reason from a wheel-style picker in a dialog that slides up from the
 * bottom. The choice goes to OnSelectReportReasonListener. setData loads the reasons and sets
 * mSelectReason to the first one. The picker callback keeps mSelectReason in step with the user's
 * scrolling, and onClick reads it when the select button is pressed. Call setData before showing
 * the dialog, so a reason is reported even if the user never moves the picker.
 */
package com.vallazo.fs.dialog

import android.content.Context
import android.view.View
import com.vallazo.common.dialog.BaseDialog
import com.vallazo.common.dialog.effects.EffectsType
import com.vallazo.fs.R
import com.vallazo.fs.model.ReportReason
import com.vallazo.fs.view.ReportReasonPickerView

class SelectReportReasonDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var mPvReportReason: ReportReasonPickerView? = null
    private var mListener: OnSelectReportReasonListener? = null

    /**
     * Holds the pending answer. It is null until setData or the picker sets it.
     */
    private var mSelectReason: ReportReason? = null

    override fun initView() {
        mainView = findViewById(R.id.main)

        window?.setWindowAnimations(R.style.DialogSlideBottomAnimation)

        mPvReportReason = findViewById(R.id.select_report_reason_pv)
    }

    override fun setListener() {
        super.setListener()
        val ids = intArrayOf(R.id.select_report_reason_tv_cancel, R.id.select_report_reason_tv_select)
        for (id in ids) findViewById<View>(id).setOnClickListener(this)

        mPvReportReason?.setOnSelectListener(object : ReportReasonPickerView.OnSelectListener {
            override fun onSelect(reason: ReportReason?) {
                mSelectReason = reason
            }
        })
    }

    /**
     * Only the select id notifies the listener. The cancel id falls through to dismiss alone, so
     * cancelling leaves the listener uncalled.
     */
    override fun onClick(v: View?) {
        if (v!!.id == R.id.select_report_reason_tv_select) {
            mListener?.let { if(null != it) mListener!!.onSelectReportReason(mSelectReason) }
        }

        dismiss()
    }

    fun setData(data: ArrayList<ReportReason>) {
        create() // binds the picker on the first call, before the first show
        mPvReportReason?.setData(data)
        mSelectReason = data[0]
    }

    fun setOnSelectReportReasonListener(listener: OnSelectReportReasonListener) {
        mListener = listener
    }

    override fun getLayoutResID(): Int {
        return R.layout.select_report_reason_dialog
    }

    override fun initEffectsType(): EffectsType? {
        return null
    }

    interface OnSelectReportReasonListener {
        fun onSelectReportReason(reason: ReportReason?)
    }
}
