/*
 * Feeds Sex items to the ItemPickerView wheel, labelled by their sex field, and forwards each
 * changed selection to the listener last set, or drops it while none is set.
 */
package com.vallazo.fs.view

import android.content.Context
import android.util.AttributeSet
import com.vallazo.fs.model.Sex

/** A wheel of sexes, each row showing its name. */
class SexPickerView(context: Context, attrs: AttributeSet?) : ItemPickerView<Sex>(context, attrs) {

    private var mListener: OnSelectListener? = null

    fun setOnSelectListener(listener: OnSelectListener) {
        mListener = listener
    }

    override fun label(item: Sex): String? = item.sex

    override fun onItemSelected(item: Sex) {
        mListener?.onSelect(item)
    }

    interface OnSelectListener {
        fun onSelect(sex: Sex?)
    }
}
