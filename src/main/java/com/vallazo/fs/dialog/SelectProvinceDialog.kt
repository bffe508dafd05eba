/*
 * Shows a dialog that slides up from the bottom with a province picker and reports the chosen
 * province to OnSelectProvinceListener. setData fills the picker and makes the first item the
 * default answer. The picker's select callback then overwrites that answer as the user moves it.
 * Pressing the select button passes the latest value on.
 */
package com.vallazo.fs.dialog

import android.content.Context
import android.view.View
import com.vallazo.common.dialog.BaseDialog
import com.vallazo.common.dialog.effects.EffectsType
import com.vallazo.fs.R
import com.vallazo.fs.model.Province
import com.vallazo.fs.view.ProvincePickerView

class SelectProvinceDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var mPvProvince: ProvincePickerView? = null
    private var mListener: OnSelectProvinceListener? = null

    /**
     * This is the answer the select button reports: the last value from the picker, or data[0]
     * after setData. If setData was never called it stays null, and the listener receives null.
     */
    private var mSelectProvince: Province? = null

    override fun initView() {
        mainView = findViewById(R.id.main)

        window?.setWindowAnimations(R.style.DialogSlideBottomAnimation)

        mPvProvince = findViewById(R.id.select_province_pv)
    }

    override fun setListener() {
        super.setListener()
        val ids = intArrayOf(R.id.select_province_tv_cancel, R.id.select_province_tv_select)
        for (id in ids) findViewById<View>(id).setOnClickListener(this)

        mPvProvince?.setOnSelectListener(object : ProvincePickerView.OnSelectListener {
            override fun onSelect(province: Province?) {
                mSelectProvince = province
            }
        })
    }

    /**
     * Select and cancel both close the dialog. Only select calls the listener, and it does so
     * before dismiss. With no listener set, a press just closes the dialog.
     */
    override fun onClick(v: View?) {
        if (v!!.id == R.id.select_province_tv_select) {
            mListener?.let { if(null != it) mListener!!.onSelectProvince(mSelectProvince) }
        }

        dismiss()
    }

    fun setData(data: ArrayList<Province>) {
        create() // binds the picker on the first call, before the first show
        mPvProvince?.setData(data)
        mSelectProvince = data[0]
    }

    fun setOnSelectProvinceListener(listener: OnSelectProvinceListener) {
        mListener = listener
    }

    override fun getLayoutResID(): Int {
        return R.layout.select_province_dialog
    }

    override fun initEffectsType(): EffectsType? {
        return null
    }

    interface OnSelectProvinceListener {
        fun onSelectProvince(province: Province?)
    }
}
