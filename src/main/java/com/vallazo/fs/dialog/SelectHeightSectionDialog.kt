/*
 * Shows a bottom-sliding dialog with two number wheels for a height range and reports the
 * confirmed minimum and maximum to one listener. onCreate fills both wheels with defaults. The
 * minimum wheel's callback rebuilds the maximum wheel so that it offers only values above the
 * chosen minimum.
 */
package com.vallazo.fs.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import com.vallazo.common.dialog.BaseDialog
import com.vallazo.common.dialog.effects.EffectsType
import com.vallazo.fs.R
import com.vallazo.fs.view.NumPickerView

class SelectHeightSectionDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var mSelectMinHeight = 0
    /**
     * Reset to one above the minimum whenever the minimum wheel changes, so a maximum picked
     * before that is discarded.
     */
    private var mSelectMaxHeight = 0

    private var mPvMinHeight: NumPickerView? = null
    private var mPvMaxHeight: NumPickerView? = null
    private var mListener: OnSelectHeightSectionListener? = null

    override fun getLayoutResID(): Int = R.layout.select_height_section_dialog

    override fun initView() {
        mainView = findViewById(R.id.main)
        window?.setWindowAnimations(R.style.DialogSlideBottomAnimation)
        mPvMinHeight = findViewById(R.id.select_height_section_pv_min)
        mPvMaxHeight = findViewById(R.id.select_height_section_pv_max)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 初始化身高下限
        val minHeights = ArrayList<Int>()
        for (i in 145..194) minHeights.add(i)
        mPvMinHeight?.setData(minHeights)
        // 145 through 194 is 50 entries, so index 20 is 145 + 20 = 165.
        mPvMinHeight?.setSelected(20)
        mSelectMinHeight = minHeights[20]

        // 初始化身高上限
        val maxHeights = ArrayList<Int>()
        // Starts at 166, one above the default minimum of 165, which is the same list the minimum
        // wheel's callback would build for 165.
        for (i in 166..195) maxHeights.add(i)
        mPvMaxHeight?.setData(maxHeights)
        mPvMaxHeight?.setSelected(0)
        mSelectMaxHeight = maxHeights[0]
    }

    override fun initEffectsType(): EffectsType? = null

    override fun setListener() {
        super.setListener()
        val ids = intArrayOf(R.id.select_height_section_tv_cancel, R.id.select_height_section_tv_select)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
        mPvMinHeight?.setOnSelectListener(object : NumPickerView.OnSelectListener {
            override fun onSelect(integer: Int) {
                mSelectMinHeight = integer
                // 更新身高上限
                val maxHeights = ArrayList<Int>()
                // For example, a minimum of 170 gives 171 through 195 and a default maximum of
                // 171. The largest minimum on offer, 194, still leaves 195, so maxHeights[0] has
                // an entry for any value from the minimum list.
                for (i in integer + 1..195) maxHeights.add(i)
                mPvMaxHeight?.setData(maxHeights)
                mPvMaxHeight?.setSelected(0)
                mSelectMaxHeight = maxHeights[0]
            }
        })
        mPvMaxHeight?.setOnSelectListener(object : NumPickerView.OnSelectListener {
            override fun onSelect(integer: Int) {
                mSelectMaxHeight = integer
            }
        })
    }

    override fun onClick(v: View?) {
        // Only select reports the pair, and cancel just dismisses.
        when (v!!.id) {
            R.id.select_height_section_tv_select -> {
                mListener?.onSelectHeightSection(mSelectMinHeight, mSelectMaxHeight)
            }
        }
        dismiss()
    }

    fun setOnSelectHeightSectionListener(listener: OnSelectHeightSectionListener) {
        this.mListener = listener
    }

    interface OnSelectHeightSectionListener {
        fun onSelectHeightSection(minHeight: Int, maxHeight: Int)
    }
}
