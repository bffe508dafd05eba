/*
 * Offers education levels on a wheel inside a bottom-sliding dialog and hands the confirmed level
 * to one listener. The caller fills the wheel through setData, which also sets mSelectEducation.
 * The wheel's select callback then replaces that value on each change, and the select button sends
 * it before the dialog closes.
 */
package com.vallazo.fs.dialog

import android.content.Context
import android.view.View
import com.vallazo.common.dialog.BaseDialog
import com.vallazo.common.dialog.effects.EffectsType
import com.vallazo.fs.R
import com.vallazo.fs.model.Education
import com.vallazo.fs.view.EducationPickerView

class SelectEducationDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    /**
     * Holds the level the listener will receive, and is null before setData runs.
     */
    private var mSelectEducation: Education? = null

    private var mPvEducation: EducationPickerView? = null
    private var mListener: OnSelectEducationListener? = null

    override fun getLayoutResID(): Int = R.layout.select_education_dialog

    override fun initView() {
        mainView = findViewById(R.id.main)
        window?.setWindowAnimations(R.style.DialogSlideBottomAnimation)
        mPvEducation = findViewById(R.id.select_education_pv)
    }

    override fun initEffectsType(): EffectsType? = null

    override fun setListener() {
        super.setListener()
        val ids = intArrayOf(R.id.select_education_tv_cancel, R.id.select_education_tv_select)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
        // Scrolls only update the field and never notify the listener directly.
        mPvEducation?.setOnSelectListener(object : EducationPickerView.OnSelectListener {
            override fun onSelect(education: Education?) {
                mSelectEducation = education
            }
        })
    }

    override fun onClick(v: View?) {
        // Cancel reaches dismiss without a callback.
        when (v!!.id) {
            R.id.select_education_tv_select -> {
                mListener?.onSelectEducation(mSelectEducation)
            }
        }
        dismiss()
    }

    /**
     * Repeated calls reload the wheel and move the default to the new list's first entry.
     */
    fun setData(data: java.util.ArrayList<Education>) {
        create() // binds the picker on the first call, before the first show
        mPvEducation?.setData(data)
        // Defaults to the first entry, so an unscrolled picker still yields a value. An empty list
        // throws IndexOutOfBoundsException.
        mSelectEducation = data[0]
    }

    fun setOnSelectEducationListener(listener: OnSelectEducationListener) {
        this.mListener = listener
    }

    interface OnSelectEducationListener {
        fun onSelectEducation(education: Education?)
    }
}
