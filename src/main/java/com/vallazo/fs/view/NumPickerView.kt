package com.vallazo.fs.view

import android.content.Context
import android.util.AttributeSet

/** A wheel of numbers; it reports the number chosen, not its index. */
class NumPickerView(context: Context, attrs: AttributeSet?) : ItemPickerView<Int>(context, attrs) {

    private var mListener: OnSelectListener? = null

    fun setOnSelectListener(listener: OnSelectListener) {
        mListener = listener
    }

    override fun label(item: Int): String = item.toString()

    override fun onItemSelected(item: Int) {
        mListener?.onSelect(item)
    }

    interface OnSelectListener {
        fun onSelect(integer: Int)
    }
}
