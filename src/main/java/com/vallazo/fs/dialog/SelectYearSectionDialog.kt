/*
 * Asks for a span of years with two pickers, a start year and an end year. The dialog slides up
 * from the bottom. onCreate fills both lists and sets defaults. Picking a start year rebuilds the
 * end list so it holds only years after that start. Pressing select passes the two held years to
 * OnSelectYearSectionListener.
 */
package com.vallazo.fs.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import com.vallazo.common.dialog.BaseDialog
import com.vallazo.common.dialog.effects.EffectsType
import com.vallazo.fs.R
import com.vallazo.fs.view.NumPickerView

class SelectYearSectionDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var mPvStartYear: NumPickerView? = null
    private var mPvEndYear: NumPickerView? = null
    private var mListener: OnSelectYearSectionListener? = null

    /**
     * These hold the reported pair, and they are set directly, not read back from the pickers. The
     * start year is set in onCreate and by the start picker. The end year is set in onCreate, by
     * the end picker, and again whenever the start changes.
     */
    private var mSelectStartYear: Int = 0
    private var mSelectEndYear: Int = 0

    override fun initView() {
        mainView = findViewById(R.id.main)

        window?.setWindowAnimations(R.style.DialogSlideBottomAnimation)

        mPvStartYear = findViewById(R.id.select_year_section_pv_start)
        mPvEndYear = findViewById(R.id.select_year_section_pv_end)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The list runs 1950..2018, so index 30 is 1980. The end list runs 1981..2019, so its
        // index 0 is 1981, and the default pair is 1980 to 1981. If a picker is still null here,
        // the ?. calls do nothing, but both fields still get these years.
        val startYears = ArrayList<Int>()
        for (i in 1950..2018) {
            startYears.add(i)
        }
        mPvStartYear?.setData(startYears)
        mPvStartYear?.setSelected(30)
        mSelectStartYear = startYears[30]

        val endYears = ArrayList<Int>()
        for (i in 1981..2019) {
            endYears.add(i)
        }
        mPvEndYear?.setData(endYears)
        mPvEndYear?.setSelected(0)
        mSelectEndYear = endYears[0]
    }

    override fun setListener() {
        super.setListener()
        val ids = intArrayOf(R.id.select_year_section_tv_cancel, R.id.select_year_section_tv_select)
        for (id in ids) findViewById<View>(id).setOnClickListener(this)

        mPvStartYear?.setOnSelectListener(object : NumPickerView.OnSelectListener {
            override fun onSelect(integer: Int) {
                mSelectStartYear = integer

                // end years start right after the chosen start year
                val data = ArrayList<Int>()
                // The pre-increment skips the chosen year itself. For example, 2000 gives
                // 2001..2019. Choosing 2018, the last start, leaves only 2019. The end selection
                // resets to the first entry.
                var i = integer
                while (++i < 2020) {
                    data.add(i)
                }
                mPvEndYear?.setData(data)
                mPvEndYear?.setSelected(0)
                mSelectEndYear = data[0]
            }
        })
        mPvEndYear?.setOnSelectListener(object : NumPickerView.OnSelectListener {
            override fun onSelect(integer: Int) {
                mSelectEndYear = integer
            }
        })
    }

    /**
     * Both years are sent only on select, and any button dismisses.
     */
    override fun onClick(v: View?) {
        if (v!!.id == R.id.select_year_section_tv_select) {
            mListener?.let { if(null != it) mListener!!.onSelectYearSection(mSelectStartYear, mSelectEndYear) }
        }

        dismiss()
    }

    fun setOnSelectYearSectionListener(listener: OnSelectYearSectionListener) {
        mListener = listener
    }

    override fun getLayoutResID(): Int {
        return R.layout.select_year_section_dialog
    }

    override fun initEffectsType(): EffectsType? {
        return null
    }

    interface OnSelectYearSectionListener {
        fun onSelectYearSection(startYear: Int, endYear: Int)
    }
}
