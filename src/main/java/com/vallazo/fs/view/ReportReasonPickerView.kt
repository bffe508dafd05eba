/*
 * Feeds ReportReason items to the ItemPickerView wheel, labelled by their content text. Selections
 * changed by dragging go to the listener last set; setData and setSelected report nothing.
 */
package com.vallazo.fs.view

import android.content.Context
import android.util.AttributeSet
import com.vallazo.fs.model.ReportReason

/** A wheel of report reasons, each row showing its text. */
class ReportReasonPickerView(context: Context, attrs: AttributeSet?) : ItemPickerView<ReportReason>(context, attrs) {

    private var mListener: OnSelectListener? = null

    fun setOnSelectListener(listener: OnSelectListener) {
        mListener = listener
    }

    override fun label(item: ReportReason): String? = item.content

    override fun onItemSelected(item: ReportReason) {
        mListener?.onSelect(item)
    }

    interface OnSelectListener {
        fun onSelect(reason: ReportReason?)
    }
}
