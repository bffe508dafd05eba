/*
 * Shows a bottom-sliding dialog with one number wheel of birth years and hands the confirmed year
 * to a single listener. onCreate fills the wheel and sets a default. The wheel's select callback
 * keeps mSelectYear in step with scrolling, and the select button reports that value.
 */
package com.vallazo.fs.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import com.vallazo.common.dialog.BaseDialog
import com.vallazo.common.dialog.effects.EffectsType
import com.vallazo.fs.R
import com.vallazo.fs.view.NumPickerView

class SelectBirthYearDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var mSelectYear = 0

    private var mPvYear: NumPickerView? = null
    private var mListener: OnSelectBirthYearListener? = null

    override fun getLayoutResID(): Int = R.layout.select_birth_year_dialog

    override fun initView() {
        mainView = findViewById(R.id.main)
        window?.setWindowAnimations(R.style.DialogSlideBottomAnimation)
        mPvYear = findViewById(R.id.select_year_pv)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val years = ArrayList<Int>()
        for (year in 1950..2019) years.add(year)
        mPvYear?.setData(years)
        // The list holds 1950 through 2019, which is 70 entries, so index 40 is 1950 + 40 = 1990.
        // mSelectYear is read from the same list, so an untouched wheel and the reported year
        // agree.
        mPvYear?.setSelected(40)
        mSelectYear = years[40]
    }

    override fun initEffectsType(): EffectsType? = null

    override fun setListener() {
        super.setListener()
        val ids = intArrayOf(R.id.select_birth_year_tv_cancel, R.id.select_birth_year_tv_select)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
        mPvYear?.setOnSelectListener(object : NumPickerView.OnSelectListener {
            override fun onSelect(integer: Int) {
                mSelectYear = integer
            }
        })
    }

    override fun onClick(v: View?) {
        // Both buttons dismiss the dialog, but only select calls the listener, so cancel reports
        // nothing. A null view throws.
        when (v!!.id) {
            R.id.select_birth_year_tv_select -> {
                mListener?.onSelectBirthYear(mSelectYear)
            }
        }
        dismiss()
    }


    fun setOnSelectBirthYearListener(listener: OnSelectBirthYearListener) {
        this.mListener = listener
    }

    interface OnSelectBirthYearListener {
        fun onSelectBirthYear(year: Int)
    }
}
