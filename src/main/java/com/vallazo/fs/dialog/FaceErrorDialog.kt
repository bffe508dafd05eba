/*
 * Shows a face recognition failure message with a retry button and an upload-ID row, and reports
 * the choice through OnFaceErrorActionListener. setHintTxt fills in the message and, when
 * F.mUser.overFaceIdCheckCount is 1, turns the retry button into an upload button. onClick checks
 * the same count, so the label and the action stay in step. Every button closes the dialog after
 * reporting.
 */
package com.vallazo.fs.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.vallazo.common.dialog.BaseDialog
import com.vallazo.common.dialog.effects.EffectsType
import com.vallazo.fs.F
import com.vallazo.fs.R

/**
 * 人脸识别提示框
 */
class FaceErrorDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var mListener: OnFaceErrorActionListener? = null

    /**
     * These views are bound in initView; setHintTxt later changes their text and visibility.
     */
    private var mTvHint: TextView? = null
    private var mBtnTryAgain: TextView? = null
    private var mLlUploadId: View? = null

    override fun getLayoutResID(): Int {
        return R.layout.face_error_dialog
    }

    override fun initEffectsType(): EffectsType? {
        return null
    }

    override fun initView() {
        mainView = findViewById(R.id.main)
        mTvHint = findViewById<TextView>(R.id.face_error_tv_hint)
        mBtnTryAgain = findViewById<TextView>(R.id.face_error_btn_try_again)
        mLlUploadId = findViewById(R.id.face_error_ll_upload_id)

    }

    override fun setListener() {
        super.setListener()
        val ids = intArrayOf(R.id.face_error_btn_try_again, R.id.face_error_btn_upload_id)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.face_error_btn_try_again -> {
                // The count is read at tap time. A value of 1 sends the retry button to
                // onUploadId, matching the label setHintTxt gave it, and any other value retries
                // face recognition.
                if (mListener != null) {
                    if (F.mUser.overFaceIdCheckCount == 1) {
                        mListener?.onUploadId()
                    } else {
                        mListener?.onFaceTryAgain()
                    }
                }
                // The dialog is dismissed even when no listener was set.
                dismiss()
            }
            R.id.face_error_btn_upload_id -> {
                mListener?.onUploadId()
                dismiss()
            }
        }
    }

    /**
     * With a count of 1 the separate upload row is hidden because the retry button takes over its
     * job.
     */
    fun setHintTxt(txt: String?) {
        create() // binds the views on the first call, before the first show
        mTvHint?.text = txt
        // Any count other than 1 leaves the default layout as it is.
        if (F.mUser.overFaceIdCheckCount == 1) {
            mLlUploadId?.visibility = View.GONE
            mBtnTryAgain?.text = "上传证件照片审核"
        }
    }

    fun setOnFaceErrorActionListener(listener: OnFaceErrorActionListener) {
        mListener = listener
    }

    interface OnFaceErrorActionListener {
        fun onFaceTryAgain()
        fun onUploadId()
    }
}
