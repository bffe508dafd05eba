/*
 * A dialog that slides up from the bottom and asks for a Sex value from SexPickerView. setData
 * fills the picker and picks a default. The picker's OnSelectListener replaces mSelectSex on each
 * change. The select button gives mSelectSex to OnSelectSexListener, and both buttons dismiss the
 * dialog. The listener has to be set before the select press to receive anything.
 */
package com.vallazo.fs.dialog

import android.content.Context
import android.view.View
import com.vallazo.common.dialog.BaseDialog
import com.vallazo.common.dialog.effects.EffectsType
import com.vallazo.fs.R
import com.vallazo.fs.model.Sex
import com.vallazo.fs.view.SexPickerView

class SelectSexDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var mPvSex: SexPickerView? = null
    private var mListener: OnSelectSexListener? = null

    /**
     * This value is the one reported on select, so it may be the default from setData and not a
     * picker event.
     */
    private var mSelectSex: Sex? = null

    override fun initView() {
        mainView = findViewById(R.id.main)

        window?.setWindowAnimations(R.style.DialogSlideBottomAnimation)

        mPvSex = findViewById(R.id.select_sex_pv)
    }

    override fun setListener() {
        super.setListener()
        val ids = intArrayOf(R.id.select_sex_tv_cancel, R.id.select_sex_tv_select)
        for (id in ids) findViewById<View>(id).setOnClickListener(this)

        mPvSex?.setOnSelectListener(object : SexPickerView.OnSelectListener {
            override fun onSelect(sex: Sex?) {
                mSelectSex = sex
            }
        })
    }

    /**
     * The listener runs before dismiss, so it sees the dialog still open.
     */
    override fun onClick(v: View?) {
        if (v!!.id == R.id.select_sex_tv_select) {
            mListener?.let { if(null != it) mListener!!.onSelectSex(mSelectSex) }
        }

        dismiss()
    }

    fun setData(data: List<Sex>) {
        create() // binds the picker on the first call, before the first show
        mPvSex?.setData(data)
        // The default answer is data[0], and an empty list throws.
        mSelectSex = data[0]
    }

    fun setOnSelectSexListener(listener: OnSelectSexListener) {
        mListener = listener
    }

    override fun getLayoutResID(): Int {
        return R.layout.select_sex_dialog
    }

    override fun initEffectsType(): EffectsType? {
        return null
    }

    interface OnSelectSexListener {
        fun onSelectSex(sex: Sex?)
    }
}
