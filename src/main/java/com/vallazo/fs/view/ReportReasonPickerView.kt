package com.vallazo.fs.view

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker
import com.vallazo.fs.model.ReportReason

/**
 * A wheel of report reasons showing each reason's content; the listener hears the reason the
 * wheel stops on. setData may be called again while shown and starts at the first reason.
 */
class ReportReasonPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : NumberPicker(context, attrs) {

    private var mData: List<ReportReason> = emptyList()
    private var mListener: OnSelectListener? = null

    init {
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        setOnValueChangedListener { _, _, index -> mListener?.onSelect(mData.getOrNull(index)) }
    }

    fun setData(data: ArrayList<ReportReason>) {
        mData = ArrayList(data)
        displayedValues = null
        minValue = 0
        maxValue = maxOf(data.size - 1, 0)
        if (data.isNotEmpty()) displayedValues = data.map { it.content }.toTypedArray()
        value = 0
        wrapSelectorWheel = false
    }

    fun setOnSelectListener(listener: OnSelectListener) {
        mListener = listener
    }

    interface OnSelectListener {
        fun onSelect(reason: ReportReason?)
    }
}
