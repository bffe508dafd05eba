/*
 * Feeds Province items to the ItemPickerView wheel, labelled by their province field; each changed
 * selection is forwarded to the listener last set, and a null province draws as an empty row.
 */
package com.vallazo.fs.view

import android.content.Context
import android.util.AttributeSet
import com.vallazo.fs.model.Province

/** A wheel of provinces, each row showing its name. */
class ProvincePickerView(context: Context, attrs: AttributeSet?) : ItemPickerView<Province>(context, attrs) {

    private var mListener: OnSelectListener? = null

    fun setOnSelectListener(listener: OnSelectListener) {
        mListener = listener
    }

    override fun label(item: Province): String? = item.province

    override fun onItemSelected(item: Province) {
        mListener?.onSelect(item)
    }

    interface OnSelectListener {
        fun onSelect(province: Province?)
    }
}
