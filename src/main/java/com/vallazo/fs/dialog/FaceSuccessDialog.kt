/*
 * Shows a face recognition success notice with one OK button. Tapping it calls onFacePass on the
 * listener, if one is set, and then closes the dialog. The base dialog handles layout and view
 * binding, and calls setListener, which wires the single button to onClick.
 */
package com.vallazo.fs.dialog

import android.content.Context
import android.view.View
import com.vallazo.common.dialog.BaseDialog
import com.vallazo.common.dialog.effects.EffectsType
import com.vallazo.fs.R

/**
 * 人脸识别成功提示框
 */
class FaceSuccessDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var mListener: OnFaceSuccessActionListener? = null

    override fun getLayoutResID(): Int {
        return R.layout.face_success_dialog
    }

    override fun initEffectsType(): EffectsType? {
        return null
    }

    override fun initView() {
        mainView = findViewById(R.id.main)
    }

    override fun setListener() {
        super.setListener()
        val ids = intArrayOf(R.id.face_success_btn_ok)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.face_success_btn_ok -> {
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                mListener?.onFacePass()
                dismiss()
            }
        }
    }

    fun setOnFaceSuccessActionListener(listener: OnFaceSuccessActionListener) {
        mListener = listener
    }

    interface OnFaceSuccessActionListener {
        fun onFacePass()
    }
}
